/*
 * Hosts the main screen, a toolbar plus navigation drawer in which every entry loads a new preview
 * fragment told what to show by a "curr_type" string argument. onCreate initializes ads, asks for
 * a device account if none is stored, derives a hex-encrypted account name into a static field and
 * fetches, decodes and stores a key. It then wires the drawer, shows the first menu entry,
 * prepares a screen wake lock and may ask for a review. Account, review timing and key all live in
 * the "MyPrefs" preferences file, which the settings screen and the messaging service also use.
 * The wake lock is toggled from the options menu and released again in onStop and onDestroy.
 */
package dalnerix.dalnerix;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static values other classes can read; onCreate sets versionCode and account_name, and
     * Main_refreshedToken_org stays empty until the token fetch below succeeds.
     */
    public static String PurchaseToken = "";
    public static String ownedSkus = "";
    public static String account_name = "";
    public static String versionCode = "";
    public static String Main_refreshedToken_org ="";
    public static ArrayList<String> availableitem;

    NavigationView navigationView;
    private CharSequence mTitle;
    private BillingClient billingClient;
    private SkuDetails skuDetails_premium;
    private SkuDetails skuDetails_premium12;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private PowerManager.WakeLock wl;
    private Menu mMenu;
    /**
     * Whether the user has asked for the screen to stay on; flipped by the flash menu item and
     * reset to false in onStop when the lock was held.
     */
    boolean stayon = false;
    IInAppBillingService mService = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //set up admob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Assigned on every creation, so the static value is only set once this activity has
        // started.
        versionCode = "211";
        // When no account is stored this only launches the picker; the choice arrives later in
        // onActivityResult, which restarts the activity, so on that first pass Get_UserEmail still
        // falls back to the device-ID name.
        Account_verify();
        account_name = Get_UserEmail();
        try {
            // If the key update throws, the error is only printed and startup continues; the
            // commit is never reached, so any previously stored "tennis_key" stays.
            update_enc_key();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawer, toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        // Checking the item only highlights it; the direct listener call is what loads the first
        // fragment and sets the title.
        navigationView.getMenu().getItem(0).setChecked(true);
        onNavigationItemSelected(navigationView.getMenu().getItem(0));
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Created but not acquired here; while held, a SCREEN_BRIGHT_WAKE_LOCK keeps the screen on
        // at full brightness.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "myapp:stayon");
        Prompt_Review();
        //fetch the current firebase token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // Keeps a static copy of the current token when the fetch succeeds. Refreshed tokens
                // are stored separately by the messaging service under "refreshedToken_org".
                if (task.isSuccessful()) {
                    Main_refreshedToken_org = task.getResult();
                }
            }
        });

    }
    /**
     * Opens the system account picker, limited to "com.google" accounts, with request code 10, but
     * only when "account_name" is empty in MyPrefs; onActivityResult stores the picked name.
     */
    private void Account_verify(){
        //ACCOUNT
        SharedPreferences shared_account = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String account = shared_account.getString("account_name", "");
        if (account.equals("")) {
            String[] mType = {"com.google"};
            Intent i = AccountManager.newChooseAccountIntent(null, null, mType, false, null,
                    null, null,
                    null);
            startActivityForResult(i, 10);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        mMenu = menu;
        getMenuInflater().inflate(R.menu.main, menu);


        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Toggle user choice based on item id
        int id = item.getItemId();
        // Each handled id returns true to consume the click; any other id falls through to the
        // superclass.
        if(id==R.id.action_rate){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dalnerix.dalnerix"));
            startActivity(intent);
            return true;
        }else if(id==R.id.action_share) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=dalnerix.dalnerix");
            startActivity(Intent.createChooser(intent, getString(R.string.sharing_string)));
            return true;
        }else if(id==R.id.action_setting){
            startActivity(new Intent(getApplication(), SettingActivity.class));
            return true;
        }else if(id==R.id.action_flash){
           // Flip the flag first, then act on its new value: acquire and show the "off" icon, or
           // release and show the "on" icon.
           if (stayon){
               stayon=false;
           }
           else{
               stayon=true;
           }
            if (stayon) {
                wl.acquire();
                item.setIcon(R.drawable.ic_action_flash_off);
                Toast toast = Toast.makeText(this, "Screen ON",Toast.LENGTH_LONG);
                toast.show();
            } else {
                // Releasing a lock that is not held throws, so the release, the icon change and
                // the toast all happen only when the lock is actually held.
                if (wl.isHeld()) {
                    wl.release();
                    item.setIcon(R.drawable.ic_action_flash_on);
                    Toast toast = Toast.makeText(this, "Screen Off",Toast.LENGTH_LONG);
                    toast.show();
                }
            }

            return true;
        }else if(id==R.id.action_facebook){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/DalneRixApp/"));
            startActivity(intent);
            return true;
        }



        return super.onOptionsItemSelected(item);
    }
    /**
     * Maps the selected drawer id to a new preview fragment whose "curr_type" argument selects its
     * content, for example Schedule_Matches_Tom gives "4" and Rank_ATP_Race gives "Rank_ATP_Race",
     * and stores the matching title in mTitle. After the switch it closes the drawer, applies the
     * title and swaps the fragment into flContent.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Fragment fragment = null;
        // A fresh bundle per call, so arguments from an earlier selection never carry over.
        Bundle bundle_curr = new Bundle();

        switch(item.getItemId()) {
            case R.id.Live_matches:
                fragment = new preview();
                bundle_curr.putString("curr_type","0");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Live_matches);
                break;
            case R.id.Finished_Matches_Tod:
                fragment = new preview();
                bundle_curr.putString("curr_type","1");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Finished_Matches_Tod);
                break;
            case R.id.Finished_Matches_Yes:
                fragment = new preview();
                bundle_curr.putString("curr_type","2");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Finished_Matches_Yes);
                break;
            case R.id.Schedule_Matches_Tod:
                fragment = new preview();
                bundle_curr.putString("curr_type","3");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Schedule_Matches_Tod);
                break;
            case R.id.Schedule_Matches_Tom:
                fragment = new preview();
                bundle_curr.putString("curr_type","4");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Schedule_Matches_Tom);
                break;
            case R.id.Draws:
                fragment = new preview();
                bundle_curr.putString("curr_type","5");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Draws);
                break;
            case R.id.Video_highlight:
                fragment = new preview();
                bundle_curr.putString("curr_type","6");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Video_highlight);
                break;
            case R.id.player_ATP:
                fragment = new preview();
                bundle_curr.putString("curr_type","10");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.player_ATP);
                break;
            case R.id.player_WTA:
                fragment = new preview();
                bundle_curr.putString("curr_type","11");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.player_WTA);
                break;
            case R.id.Compare_player_ATP:
                fragment = new preview();
                bundle_curr.putString("curr_type","8");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Compare_player_ATP);
                break;
            case R.id.Compare_player_WTA:
                fragment = new preview();
                bundle_curr.putString("curr_type","9");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Compare_player_WTA);
                break;
            case R.id.Rank_ATP:
                fragment = new preview();
                bundle_curr.putString("curr_type","12");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Rank_ATP);
                break;
            case R.id.Rank_ATP_Race:
                fragment = new preview();
                bundle_curr.putString("curr_type","Rank_ATP_Race");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Rank_ATP_Race);
                break;
            case R.id.Rank_ATP_Double:
                fragment = new preview();
                bundle_curr.putString("curr_type","Rank_ATP_Double");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Rank_ATP_Double);
                break;
            case R.id.Rank_WTA:
                fragment = new preview();
                bundle_curr.putString("curr_type","13");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Rank_WTA);
                break;
            case R.id.Rank_WTA_Race:
                fragment = new preview();
                bundle_curr.putString("curr_type","Rank_WTA_Race");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Rank_WTA_Race);
                break;
            case R.id.Rank_WTA_Double:
                fragment = new preview();
                bundle_curr.putString("curr_type","Rank_WTA_Double");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Rank_WTA_Double);
                break;
            case R.id.bets:
                fragment = new preview();
                bundle_curr.putString("curr_type","20");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.bets);
                break;
            case R.id.betslog:
                fragment = new preview();
                bundle_curr.putString("curr_type","21");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.betslog);
                break;
            case R.id.activebets:
                fragment = new preview();
                bundle_curr.putString("curr_type","22");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.activebets);
                break;
            case R.id.betsscore:
                fragment = new preview();
                bundle_curr.putString("curr_type","23");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.betsscore);
                break;
            case R.id.LiveLog_matches:
                fragment = new preview();
                bundle_curr.putString("curr_type","24");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.LiveLog_matches);
                break;
            case R.id.calender_table:
                fragment = new preview();
                bundle_curr.putString("curr_type","25");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.calender_table);
                break;
            case R.id.Manage_Alarm:
                fragment = new preview();
                bundle_curr.putString("curr_type","Manage_Alarm");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Manage_Alarm);
                break;
            case R.id.AboutApp:
                fragment = new preview();
                bundle_curr.putString("curr_type","AboutApp");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.AboutApp);
                break;
            case R.id.Privacy:
                fragment = new preview();
                bundle_curr.putString("curr_type","Privacy");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Privacy);

                break;
            // Ids not listed still get a preview fragment, with curr_type "3" and the Live_matches
            // title.
            default:
                fragment = new preview();
                bundle_curr.putString("curr_type","3");
                fragment.setArguments(bundle_curr);
                mTitle = getString(R.string.Live_matches);
                break;


        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Must run after the switch, because restoreActionBar reads the mTitle set there.
        restoreActionBar();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace removes the previous section's fragment, and with no back stack entry, Back does
        // not return to it; commit applies the change asynchronously.
        fragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit();
        return true;
    }

    /**
     * Shows mTitle in the action bar; the bar exists only because onCreate installed the toolbar
     * with setSupportActionBar before any navigation call.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drop a still-held screen lock so it does not outlive the activity.
        if(wl.isHeld())
        {
            wl.release();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen turns keep-on off: the lock is released and the flag and icon are
        // reset, so the next tap acquires it again.
        if(wl.isHeld())
        {
            wl.release();
            stayon=false;
            mMenu.findItem(R.id.action_flash).setIcon(R.drawable.ic_action_flash_on);
        }

    }
    /**
     * Returns the stored account name or, when none is stored, a name built from the device's
     * ANDROID_ID plus a fixed domain, encrypted with MCrypt and hex-encoded. If encryption throws,
     * the plain name is returned instead.
     */
    public String Get_UserEmail() {
        String account;
        String id;
        MCrypt mcrypt = new MCrypt();
        byte[] encrypted = null;
        String encrypted_account;
        SharedPreferences shared_account = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        account = shared_account.getString("account_name", "");
        if (account.equals("")) {
            id = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            account = id + "@appservercenter.com";
        }
        try {
            encrypted = mcrypt.encrypt(account);
            encrypted_account = MCrypt.bytesToHex(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            encrypted_account = account;
        }
        return (encrypted_account);
    }


    /**
     * Request code 10 matches Account_verify. On success the chosen name is saved, then the
     * activity finishes and restarts with the same intent, so onCreate runs again with an account
     * present. Cancelling stores nothing, so the picker shows on the next launch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            SharedPreferences Shared = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = Shared.edit();
            editor.putString("account_name", data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            editor.commit();
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * On the first run, when no timestamp is stored (0), it only records the current time. Later
     * launches start the review flow only when more than a day has passed since the stored time,
     * and they reset the time before asking. Example: stored at 10:00 on day 1, a 09:00 launch on
     * day 2 gives diff of 09:00 on day 1, which is not greater, so nothing happens; a 10:01 launch
     * does ask.
     */
    public void Prompt_Review(){
        long diff;
        // 86,400,000 milliseconds.
        long oneDay = 24 * 60 * 60 * 1000;
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        long last_load = sharedPref.getLong("review_last_load",0);
        long now = new Date(System.currentTimeMillis()).getTime();
        diff = now - oneDay;
        if((diff > last_load) & last_load != 0){
            SharedPreferences.Editor editor = sharedPref.edit();
            last_load = new Date(System.currentTimeMillis()).getTime();
            editor.putLong("review_last_load", last_load);
            editor.commit();
            ReviewManager manager= ReviewManagerFactory.create(this);
            com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
            // Both calls are asynchronous; the flow is launched only if a ReviewInfo was obtained,
            // and the review library decides whether a dialog actually appears.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                    flow.addOnCompleteListener(tasks -> {
                        // nothing to do once the flow has finished
                    });
                }
            });
        }
        else if (last_load == 0){
            SharedPreferences.Editor editor = sharedPref.edit();
            last_load = new Date(System.currentTimeMillis()).getTime();
            editor.putLong("review_last_load", last_load);
            editor.commit();
        }
    }

    /**
     * Fetches the value for "tennis_key" through GrabFile, decodes it with Decrypt_file and stores
     * the result under "tennis_key" in MyPrefs. Any IOException propagates to onCreate before
     * anything is written.
     */
    public void update_enc_key() throws IOException {
        String api = "tennis_key";
        String encod_val = GrabFile.Requset_Statistcs(api);
        Decrypt_file my_decript = new Decrypt_file();
        String key = my_decript.getDecrypted(encod_val);
        SharedPreferences Shared = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = Shared.edit();
        editor.putString("tennis_key", key);
        editor.commit();
    }


    /**
     * Back first closes an open modal in preview's web view by clearing the static flag and
     * calling the page's hide_modal script, then closes an open drawer, and only otherwise
     * performs the default back action.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (preview.modal_or_view) {
            preview.modal_or_view = false;
            preview.myWebView.loadUrl("javascript:hide_modal()");
        }
        else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
