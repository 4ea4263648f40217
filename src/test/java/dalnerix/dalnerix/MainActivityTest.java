package dalnerix.dalnerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppServerStandIn server;
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

    @Before
    public void startHost() throws Exception {
        server = AppHost.start("key-of-the-server");
        preview.modal_or_view = false;
        // awaitToken treats an empty token as "not come yet", so every test must start from "".
        MainActivity.Main_refreshedToken_org = "";
    }

    @After
    public void stopHost() throws Exception {
        AppHost.stop(server);
    }

    private MainActivity launch() {
        // setup() runs the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the screen settle: pending transactions and the drawer's slide. */
    private Fragment shown(MainActivity activity) {
        // Runs delayed work as if one second had passed, such as fragment transactions and the
        // drawer's animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A frame's draw moves the slide on; Robolectric draws none.
        activity.findViewById(R.id.drawer_layout).computeScroll();
        // Runs whatever computeScroll posted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** Idles the main looper until the messaging token has come, for five seconds at the most. */
    private String awaitToken() throws InterruptedException {
        // Up to 100 rounds of 50 ms, so five seconds at most. The token comes from another thread
        // and is posted back, so each round idles the main looper. If no token comes, the loop
        // returns "".
        for (int i = 0; i < 100 && MainActivity.Main_refreshedToken_org.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return MainActivity.Main_refreshedToken_org;
    }

    @Test
    public void mainScreenShowsTheFirstSection() {
        MainActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Live matches", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Live matches", toolbar.getTitle().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(26, nav.getMenu().size());
        assertTrue(nav.getMenu().findItem(R.id.Live_matches).isChecked());
        assertEquals("0", shown(activity).getArguments().getString("curr_type"));
    }

    @Test
    public void eachDrawerItemShowsItsSectionAndClosesTheDrawer() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        Set<String> types = new HashSet<>();
        Fragment last = shown(activity);
        for (int i = 0; i < menu.size(); i++) {
            // Opens without animation, so the drawer counts as open at once.
            drawer.openDrawer(GravityCompat.START, false);
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            Fragment fragment = shown(activity);
            // Every choice must create a new fragment, not reuse the shown one.
            assertNotSame(last, fragment);
            last = fragment;
            String type = fragment.getArguments().getString("curr_type");
            // add returns false for a repeat, so no two items may share a curr_type.
            assertTrue(types.add(type));
            // The server names each section as the app titles it.
            assertEquals(AppServerStandIn.sectionName(type), activity.getSupportActionBar().getTitle().toString());
            assertEquals(menu.getItem(i).getTitle(), activity.getSupportActionBar().getTitle());
            // shown() has let the closing slide finish before this check.
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void sectionPageGetsWhatTheAppPreparesAndTheServerAnswersIt() throws Exception {
        // Written before launch, because the page's parameters are read when the section's view is
        // created.
        prefs.edit().putString("panel_style", "R2").putInt("time_zone", -5).commit();
        MainActivity activity = launch();
        // Waited for before navigating, so the page URL carries the real token rather than "".
        String token = awaitToken();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.Rank_ATP_Race, 0);
        shown(activity);
        Uri page = Uri.parse(shadowOf(preview.myWebView).getLastLoadedUrl());
        // Removing the query leaves the base, which must be server_url followed by "page".
        assertEquals(GrabFile.server_url + "page", page.buildUpon().clearQuery().build().toString());
        assertEquals(Set.of("curr_type", "panel_style", "time_zone", "tennis_key", "account_name",
                "versionCode", "token"), page.getQueryParameterNames());
        assertEquals("Rank_ATP_Race", page.getQueryParameter("curr_type"));
        assertEquals("R2", page.getQueryParameter("panel_style"));
        assertEquals("-5", page.getQueryParameter("time_zone"));
        assertEquals("key-of-the-server", page.getQueryParameter("tennis_key"));
        assertEquals(MainActivity.account_name, page.getQueryParameter("account_name"));
        assertEquals("211", page.getQueryParameter("versionCode"));
        assertEquals(token, page.getQueryParameter("token"));
        assertTrue(preview.myWebView.getSettings().getJavaScriptEnabled());
        // Requset_Statistcs prepends server_url, so the prefix is cut off and the request goes to
        // "page?…" on the same server.
        String html = GrabFile.Requset_Statistcs(page.toString().substring(GrabFile.server_url.length()));
        assertTrue(html, html.contains("<h1>ATP race</h1>") && html.contains("#90CAF9") && html.contains("(UTC-5)"));
    }

    @Test
    public void backClosesTheModalThenTheDrawerThenLeaves() throws Exception {
        MainActivity activity = launch();
        shown(activity);
        Object page = shadowOf(preview.myWebView).getJavascriptInterface("Android");
        // The bridge object has an anonymous class, so its method is reached by reflection, as the
        // page would call it.
        page.getClass().getMethod("modal_open").invoke(page);
        assertTrue(preview.modal_or_view);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first back press only closes the modal through the page script and leaves the drawer
        // open.
        activity.onBackPressed();
        assertFalse(preview.modal_or_view);
        assertEquals("javascript:hide_modal()", shadowOf(preview.myWebView).getLastLoadedUrl());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The second back press closes the drawer, and only the third one finishes the screen.
        activity.onBackPressed();
        shown(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startStoresTheServersKey() {
        launch();
        assertEquals("key-of-the-server", prefs.getString("tennis_key", null));
    }

    @Test
    public void startGoesOnWithTheOldKeyWhenTheServerFails() {
        prefs.edit().putString("tennis_key", "old-key").commit();
        // Stopping the server first makes the key fetch at start fail.
        server.stop();
        MainActivity activity = launch();
        assertEquals("old-key", prefs.getString("tennis_key", null));
        assertEquals("0", shown(activity).getArguments().getString("curr_type"));
    }

    @Test
    public void userIdIsTheEncryptedAccountOrDeviceId() throws Exception {
        MainActivity activity = launch();
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // With no account stored, the id is the hex-encrypted device id plus a fixed domain
        // suffix.
        assertEquals(MCrypt.bytesToHex(new MCrypt().encrypt(device + "@appservercenter.com")), MainActivity.account_name);
        prefs.edit().putString("account_name", "player@example.com").commit();
        // Get_UserEmail returns the stored account in encrypted hex form, so decrypting it gives
        // the plain name back.
        assertEquals("player@example.com", new String(new MCrypt().decrypt(activity.Get_UserEmail()), "UTF-8"));
    }

    @Test
    public void accountChoiceIsAskedWhenNoneIsStoredAndRestartsTheScreen() throws Exception {
        MainActivity activity = launch();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, chooser.requestCode);
        assertArrayEquals(new String[] {"com.google"}, chooser.intent.getStringArrayExtra("allowableAccountTypes"));
        // A cancelled choice stores nothing and keeps the screen open.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.contains("account_name") || activity.isFinishing());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
        // A chosen account is stored, and the activity finishes to start itself again.
        assertEquals("player@example.com", prefs.getString("account_name", null));
        assertTrue(activity.isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // The restarted screen derives its id from the chosen account and no longer asks for one.
        assertEquals(MCrypt.bytesToHex(new MCrypt().encrypt("player@example.com")), MainActivity.account_name);
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    /** Rate and Share of a screen's menu, as MainActivity and SettingActivity both offer them. */
    static void assertRateAndShare(Activity activity) {
        ShadowActivity screen = shadowOf(activity);
        screen.clickMenuItem(R.id.action_rate);
        Intent rate = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=dalnerix.dalnerix", rate.getDataString());
        screen.clickMenuItem(R.id.action_share);
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=dalnerix.dalnerix", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuRatesSharesOpensSettingsAndFacebook() {
        MainActivity activity = launch();
        // Drops the account chooser started at launch, so the next started intent is the one from
        // the menu.
        shadowOf(activity).clearNextStartedActivities();
        assertRateAndShare(activity);
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        // Built from the intent that the menu item started, not from a fresh one.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(SettingActivity.class.getName(), settings.getIntent().getComponent().getClassName());
        assertEquals("Settings", settings.getSupportActionBar().getTitle().toString());
        // The social page opens with a plain view intent.
        shadowOf(activity).clickMenuItem(R.id.action_facebook);
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/DalneRixApp/", facebook.getDataString());
    }

    @Test
    public void flashKeepsTheScreenOnUntilToggledOffOrStopped() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shown(controller.get());
        Menu menu = ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu();
        MenuItem flash = menu.findItem(R.id.action_flash);
        // The first toggle takes a wake lock and swaps the icon to the off image.
        menu.performIdentifierAction(R.id.action_flash, 0);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals(R.drawable.ic_action_flash_off, shadowOf(flash.getIcon()).getCreatedFromResId());
        assertEquals("Screen ON", ShadowToast.getTextOfLatestToast());
        menu.performIdentifierAction(R.id.action_flash, 0);
        assertFalse(lock.isHeld());
        assertEquals(R.drawable.ic_action_flash_on, shadowOf(flash.getIcon()).getCreatedFromResId());
        assertEquals("Screen Off", ShadowToast.getTextOfLatestToast());
        // Turned on again, so the stop below has to release the lock and reset the icon.
        menu.performIdentifierAction(R.id.action_flash, 0);
        controller.pause().stop();
        assertFalse(lock.isHeld());
        assertEquals(R.drawable.ic_action_flash_on, shadowOf(flash.getIcon()).getCreatedFromResId());
    }

    private boolean reviewAsked() {
        // The in-app review asks for the service with this action, so the request shows among the
        // services started on the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(service -> "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE".equals(service.getAction()));
    }

    @Test
    public void reviewIsAskedOnARunMoreThanADayAfterTheStoredOne() throws Exception {
        launch();
        long first = prefs.getLong("review_last_load", 0);
        assertTrue(first > 0);
        // One day is 86,400,000 ms.
        long day = 24 * 60 * 60 * 1000L;
        // Stored one minute less than a day ago: the start must neither renew the time nor prompt.
        prefs.edit().putLong("review_last_load", first - day + 60_000).commit();
        launch();
        assertEquals(first - day + 60_000, prefs.getLong("review_last_load", 0));
        // Stored one minute more than a day ago: the start must renew the time and ask for a
        // review.
        prefs.edit().putLong("review_last_load", first - day - 60_000).commit();
        launch();
        assertTrue(prefs.getLong("review_last_load", 0) >= first);
        // The request is made asynchronously, so the test polls for up to five seconds.
        for (int i = 0; i < 100 && !reviewAsked(); i++) {
            Thread.sleep(50);
        }
        assertTrue(reviewAsked());
    }

    @Test
    public void startFetchesThePushToken() throws Exception {
        launch();
        assertEquals(PlayServicesStandIn.tokenFor(PlayServicesStandIn.INSTALLATION_ID,
                RuntimeEnvironment.getApplication().getString(R.string.gcm_defaultSenderId)), awaitToken());
    }

    @Test
    public void startGoesOnWithoutATokenWhenTheFetchFails() throws Exception {
        // Without the Play services package the token fetch fails.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(PlayServicesStandIn.GMS);
        MainActivity activity = launch();
        // The token stays empty, and the screen still runs.
        assertEquals("", awaitToken());
        assertFalse(activity.isFinishing());
    }
}
