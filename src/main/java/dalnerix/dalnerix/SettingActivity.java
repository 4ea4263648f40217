/*
 * Settings screen that saves changes to MyPrefs as soon as the user makes them: a panel style code
 * "R1" to "R6" chosen with radio buttons, and a whole-hour time-zone offset chosen from a spinner.
 * onCreate reads the stored values (defaults "R4" and 0) and checks the matching radio button.
 * After layout it selects the spinner position that get_timezone_val computes from the stored
 * offset. The options menu offers rating, sharing and the up button, which closes the screen.
 */
package dalnerix.dalnerix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class SettingActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener{
    RadioButton myradio;
    String notificatio_receive;
    int time_zone;
    String panel_style;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tennis));
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_action_down);
        supportActionBar.setDisplayShowTitleEnabled(true);
        supportActionBar.setTitle(R.string.setting_string);
        SharedPreferences sharedPref = getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        panel_style = sharedPref.getString("panel_style","R4");

        time_zone = sharedPref.getInt("time_zone",0);
        notificatio_receive = sharedPref.getString("notificatio_receive","on");

        // A stored code outside "R1" to "R6" leaves every radio button unchecked.
        if ("R1".equals(panel_style)) {
            myradio = findViewById(R.id.color1_setting);
            myradio.setChecked(true);
        }else if ("R2".equals(panel_style)) {
            myradio = findViewById(R.id.color2_setting);
            myradio.setChecked(true);
        }else if ("R3".equals(panel_style)){
            myradio = findViewById(R.id.color3_setting);
            myradio.setChecked(true);
        }else if ("R4".equals(panel_style)){
             myradio = findViewById(R.id.color4_setting);
            myradio.setChecked(true);
        }else if ("R5".equals(panel_style)){
             myradio = findViewById(R.id.color5_setting);
            myradio.setChecked(true);
        }else if ("R6".equals(panel_style)){
             myradio = findViewById(R.id.color6_setting);
            myradio.setChecked(true);
        }
        final Spinner spinner = findViewById(R.id.spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.offset_array, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        // Posted, so the selection is applied after the spinner is attached and laid out;
        // selecting the entry also fires onItemSelected, which writes the same offset back.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setSelection(get_timezone_val(time_zone));
            }
        });
    }

    /**
     * Saves the chosen entry's text as an int; every entry in offset_array must parse with
     * Integer.parseInt, or this throws NumberFormatException.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, android.view.View view, int pos, long id) {
        // An item was selected. You can retrieve the selected item using
        String item = (String)parent.getItemAtPosition(pos);
        SharedPreferences Shared = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = Shared.edit();
        editor.putInt("time_zone",Integer.parseInt(item));
        editor.commit();


    }
    /**
     * Sets panel_style from whichever of the six buttons was clicked while checked, then always
     * writes panel_style. An unmatched id or an unchecked button rewrites the current value
     * unchanged.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.color1_setting:
                if (checked){
                    panel_style = "R1";
                }
                break;
            case R.id.color2_setting:
                if (checked){
                    panel_style = "R2";
                }
                break;
            case R.id.color3_setting:
                if (checked){
                    panel_style = "R3";}
                break;
            case R.id.color4_setting:
                if (checked){
                    panel_style = "R4";
                }
                break;
            case R.id.color5_setting:
                if (checked){
                    panel_style = "R5";
                }
                break;
            case R.id.color6_setting:
                if (checked){
                    panel_style = "R6";
                }
                break;
        }
        SharedPreferences Shared = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = Shared.edit();
        editor.putString("panel_style",panel_style);
        editor.commit();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Toggle user choice based on item id
        int id = item.getItemId();
        // Handle item selection
        switch (id) {
            case R.id.action_rate:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dalnerix.dalnerix"));
                startActivity(intent);
                break;
            case R.id.action_share:
                Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setType("text/plain");
                intent2.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent2.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=dalnerix.dalnerix");
                startActivity(Intent.createChooser(intent2, getString(R.string.sharing_string)));
                break;
            // The up arrow set in onCreate arrives as android.R.id.home; finishing returns to the
            // screen that opened settings.
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    /**
     * Converts an offset from -12 to 12 into a spinner position equal to offset + 12, for example
     * -5 gives 7 and 3 gives 15; any other value gives 12, the position for 0. The spinner shows
     * the stored offset only if entry n of offset_array holds offset n - 12.
     */
    public int get_timezone_val(int time_zone) {
        int return_val = 12;
        if(time_zone ==-12){
            return_val =0;
        }else if(time_zone ==-11){
            return_val =1;
        }else if(time_zone ==-10){
            return_val =2;
        }else if(time_zone ==-9){
            return_val =3;
        }else if(time_zone ==-8){
            return_val =4;
        }else if(time_zone ==-7){
            return_val =5;
        }else if(time_zone ==-6){
            return_val =6;
        }
        else if(time_zone ==-5){
            return_val =7;
        }
        else if(time_zone ==-4){
            return_val =8;
        }
        else if(time_zone ==-3){
            return_val =9;
        }
        else if(time_zone ==-2){
            return_val =10;
        }
        else if(time_zone ==-1){
            return_val =11;
        }
        else if(time_zone ==0){
            return_val =12;
        }
        else if(time_zone ==1){
            return_val =13;
        }
        else if(time_zone ==2){
            return_val =14;
        }
        else if(time_zone ==3){
            return_val =15;
        }
        else if(time_zone ==4){
            return_val =16;
        }
        else if(time_zone ==5){
            return_val =17;
        }
        else if(time_zone ==6){
            return_val =18;
        }
        else if(time_zone ==7){
            return_val =19;
        }
        else if(time_zone ==8){
            return_val =20;
        }
        else if(time_zone ==9){
            return_val =21;
        }
        else if(time_zone ==10){
            return_val =22;
        }
        else if(time_zone ==11){
            return_val =23;
        }
        else if(time_zone ==12){
            return_val =24;
        }

        return return_val;
    }

}
