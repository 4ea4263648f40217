/*
 * Tests SettingActivity against the MyPrefs preferences file. The panel radio buttons and the
 * time-zone spinner must show the stored values when the screen opens and save what the user
 * picks. get_timezone_val must map offsets to spinner positions. Each open() builds a new
 * activity, so a value committed between two opens shows the state that the next screen reads.
 */
package dalnerix.dalnerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

    private SettingActivity open() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Runs posted work, such as the spinner's selection callback, before assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void panelColourIsCheckedOnOpenAndStoredOnClick() {
        // With nothing stored, R4 is the checked colour.
        assertTrue(((RadioButton) open().findViewById(R.id.color4_setting)).isChecked());
        prefs.edit().putString("panel_style", "R2").commit();
        SettingActivity settings = open();
        assertTrue(((RadioButton) settings.findViewById(R.id.color2_setting)).isChecked());
        settings.findViewById(R.id.color5_setting).performClick();
        assertEquals("R5", prefs.getString("panel_style", null));
    }

    @Test
    public void timeZoneIsSelectedOnOpenAndStoredOnChoice() {
        assertEquals("0", ((Spinner) open().findViewById(R.id.spinner)).getSelectedItem());
        prefs.edit().putInt("time_zone", 3).commit();
        Spinner spinner = open().findViewById(R.id.spinner);
        assertEquals("3", spinner.getSelectedItem());
        // Position 7 of the offset array holds "-5", and the selection callback stores it only
        // after the looper runs.
        spinner.setSelection(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-5", spinner.getSelectedItem());
        assertEquals(-5, prefs.getInt("time_zone", 0));
    }

    @Test
    public void eachOffsetMapsToItsEntryAndOthersToZero() {
        SettingActivity settings = open();
        String[] offsets = settings.getResources().getStringArray(R.array.offset_array);
        assertEquals(25, offsets.length);
        for (int i = 0; i < offsets.length; i++) {
            // Each offset must map back to its own position, so the 25 entries hold no repeats.
            assertEquals(i, settings.get_timezone_val(Integer.parseInt(offsets[i])));
        }
        // Offsets with no entry, such as -13 and 13, give position 12.
        assertEquals(12, settings.get_timezone_val(-13));
        assertEquals(12, settings.get_timezone_val(13));
    }

    @Test
    public void menuRatesSharesAndGoesUp() {
        SettingActivity settings = open();
        MainActivityTest.assertRateAndShare(settings);
        // The up arrow finishes the screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}
