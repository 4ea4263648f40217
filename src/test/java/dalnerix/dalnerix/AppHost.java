package dalnerix.dalnerix;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The host's part of starting the app under Robolectric: the app's server stand-in behind the
 * server setting, Android's start of FirebaseInitProvider, and the Play services stand-in.
 */
final class AppHost {
    static AppServerStandIn start(String key) throws Exception {
        AppServerStandIn server = new AppServerStandIn(key);
        GrabFile.server_url = server.url();
        // Creating the provider as the system would on process start initializes the default
        // FirebaseApp from the app's resources.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "dalnerix.dalnerix.firebaseinitprovider");
        PlayServicesStandIn.install(RuntimeEnvironment.getApplication());
        return server;
    }

    static void stop(AppServerStandIn server) throws Exception {
        server.stop();
        // Clears the FirebaseApp instances, so the next start's provider can create the default
        // app again instead of finding a duplicate.
        FirebaseApp.clearInstancesForTest();
        // A new process starts without the token cache that Firebase keeps in a static.
        Field tokens = FirebaseMessaging.class.getDeclaredField("store");
        tokens.setAccessible(true);
        // The receiver is null because the field is static.
        tokens.set(null, null);
    }
}
