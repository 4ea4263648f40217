/*
 * Feeds MyFirebaseMessagingService a notification-style message and a data-only message and checks
 * the posted notifications. Each one must be kept separately, carry the app's channel and open
 * MainActivity. It also checks that a new token lands in the shared preferences file under
 * refreshedToken_org.
 */
package dalnerix.dalnerix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void eachMessagePostsItsOwnNotificationOpeningTheMainScreen() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle notification = new Bundle();
        // Together with the gcm.n. keys below, this marks the message as carrying a notification
        // payload.
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.title", "Final");
        notification.putString("gcm.n.body", "Set 3 starts");
        service.onMessageReceived(new RemoteMessage(notification));
        Bundle data = new Bundle();
        // A data message carries its title and text under its own keys; it must still produce a
        // notification.
        data.putString("title", "Draws");
        data.putString("text", "New draw out");
        service.onMessageReceived(new RemoteMessage(data));
        // A set ignores posting order; if both messages shared one notification id, one would
        // replace the other and the set would hold only one entry.
        Set<String> shown = new HashSet<>();
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            shown.add(posted.extras.getString(NotificationCompat.EXTRA_TITLE) + ": " + posted.extras.getString(NotificationCompat.EXTRA_TEXT));
            assertEquals("DalneRix", posted.getChannelId());
            assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(Set.of("Final: Set 3 starts", "Draws: New draw out"), shown);
    }

    @Test
    public void newTokenIsStored() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-2");
        assertEquals("token-2", app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("refreshedToken_org", null));
    }
}
