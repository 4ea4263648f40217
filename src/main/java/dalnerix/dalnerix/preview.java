/*
 * Builds each drawer section's view as a new WebView that loads the server's page. The section,
 * the stored settings and MainActivity's account, version and push token go along as query
 * parameters. The page reports an open modal through a JavaScript bridge that sets the shared
 * static flag. The static myWebView is replaced each time a view is created, so code outside the
 * fragment always reaches the newest section's page.
 */
package dalnerix.dalnerix;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * One drawer section: a WebView showing the server's page for the "curr_type" argument.
 */
public class preview extends Fragment {

    /** The WebView of the section shown last. */
    public static WebView myWebView;
    /** True while the page shows a modal; MainActivity's back press closes it. */
    public static boolean modal_or_view = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Until other values are saved, the page gets panel style "R4", time zone 0 and an empty
        // tennis_key.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        myWebView = new WebView(getActivity());
        // Must be on for the page's own script and for its calls into the bridge below.
        myWebView.getSettings().setJavaScriptEnabled(true);
        // The page calls Android.modal_open() when it opens a modal.
        myWebView.addJavascriptInterface(new Object() {
            // Only methods with this annotation can be called from the page.
            @JavascriptInterface
            public void modal_open() {
                // This runs when the page calls it, not on the fragment's own lifecycle.
                modal_or_view = true;
            }
        }, "Android");
        // appendQueryParameter percent-encodes each value, so the values reach the server intact;
        // a stored time zone of -5 goes out as time_zone=-5.
        String page = Uri.parse(GrabFile.server_url + "page").buildUpon()
                .appendQueryParameter("curr_type", getArguments().getString("curr_type"))
                .appendQueryParameter("panel_style", sharedPref.getString("panel_style", "R4"))
                .appendQueryParameter("time_zone", String.valueOf(sharedPref.getInt("time_zone", 0)))
                .appendQueryParameter("tennis_key", sharedPref.getString("tennis_key", ""))
                .appendQueryParameter("account_name", MainActivity.account_name)
                .appendQueryParameter("versionCode", MainActivity.versionCode)
                .appendQueryParameter("token", MainActivity.Main_refreshedToken_org)
                .build().toString();
        // The bridge was added before this load, and WebView exposes only objects that were added
        // before a page loads.
        myWebView.loadUrl(page);
        return myWebView;
    }
}
