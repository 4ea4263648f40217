/*
 * Turns each incoming push message into a local notification that opens MainActivity when tapped.
 * The title and text come from the notification payload when there is one, otherwise from the data
 * keys "title" and "text". sendNotification holds a wake lock that wakes the device while it
 * creates the channel on Android O and later and posts the notification. Newly issued tokens are
 * saved under "refreshedToken_org" in MyPrefs.
 */
package dalnerix.dalnerix;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Used both for the channel created on Android O and later and for the builder, so the two
     * must stay equal.
     */
    String CHANNEL_ID = "DalneRix";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        String header= "";
        String body ="";
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            body = remoteMessage.getNotification().getBody();
            header = remoteMessage.getNotification().getTitle();
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }else{
            // An absent key yields null here, and the notification is still posted with that empty
            // title or text.
            header = remoteMessage.getData().get("title");
            body = remoteMessage.getData().get("text");
        }

        sendNotification(header,body);

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String header,String messageBody) {

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);


        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
        // ON_AFTER_RELEASE keeps it on briefly after the release at the end of this method.
        PowerManager.WakeLock wl = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE,
                "myappp:wakeup");

        wl.acquire();


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // channel id, channel name
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
        {
            CharSequence adminChannelName = getString(R.string.default_notification_channel_id);
            // Runs for every message; creating a channel whose id already exists leaves that
            // channel in place, apart from updating its name.
            NotificationChannel adminChannel = new NotificationChannel(CHANNEL_ID,adminChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(adminChannel);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.logo_tennis)
                        .setContentTitle(header)
                        .setContentText(messageBody)
                        .setAutoCancel(true);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notificationBuilder.setContentIntent(contentIntent);
        // A random id from 0 to 999,999,999 keeps each message as its own notification instead of
        // replacing the previous one; two messages only collide if they draw the same number.
        int id = new Random().nextInt(1000000000);


        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
        wl.release();
    }
    /**
     * Keeps the new token in MyPrefs; MainActivity separately fetches the current token into a
     * static field at startup.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        SharedPreferences Shared = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = Shared.edit();
        editor.putString("refreshedToken_org", s);
        editor.commit();
    }

}
