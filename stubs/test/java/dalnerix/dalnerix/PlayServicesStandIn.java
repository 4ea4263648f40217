/*
 * Fakes the Play services registration service through Robolectric shadows and pre-writes a
 * Firebase installation file.
 */
package dalnerix.dalnerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.FileWriter;
import java.io.Writer;

/**
 * Stand-in for the Google Play services app, a device app that is absent here: it answers
 * Firebase's token registration with a token computed from the request, and registers a Firebase
 * installation beforehand so that Firebase never calls Google's servers. Needs an initialised
 * FirebaseApp.
 */
public final class PlayServicesStandIn {
    static final String GMS = "com.google.android.gms";
    static final String INSTALLATION_ID = "cStandInInstallation01";

    /** The token it issues to an installation for a sender. */
    public static String tokenFor(String installationId, String sender) {
        return installationId + ":APA91b-standin-" + sender;
    }

    public static void install(Application app) throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = GMS;
        gms.versionCode = 12_451_000; // from 12,000,000 on, the client binds and talks over a Messenger
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.dataDir = app.getDir("standin-gms", 0).getPath(); // the ads SDK opens its preferences there
        shadowOf(app.getPackageManager()).installPackage(gms);
        Messenger service = new Messenger(new Handler(Looper.getMainLooper(), request -> {
            Bundle in = request.getData().getBundle("data");
            Bundle data = new Bundle();
            // Play services gets registration tokens from Google's servers; this handler builds
            // one from the request's appid and sender, so a given pair always gets the same token.
            data.putString("registration_id", tokenFor(in.getString("appid"), in.getString("sender")));
            Message reply = Message.obtain();
            reply.arg1 = request.arg1; // the request id
            reply.getData().putBundle("data", data);
            try {
                request.replyTo.send(reply);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(GMS),
                new ComponentName(GMS, GMS + ".Register"), service.getBinder());
        JSONObject installation = new JSONObject().put("Fid", INSTALLATION_ID).put("Status", 3 /* registered */)
                .put("AuthToken", "standin-auth-token").put("RefreshToken", "standin-refresh-token")
                .put("TokenCreationEpochInSecs", System.currentTimeMillis() / 1000).put("ExpiresInSecs", 365L * 24 * 3600);
        try (Writer out = new FileWriter(app.getFilesDir() + "/PersistedInstallation."
                + FirebaseApp.getInstance().getPersistenceKey() + ".json")) {
            out.write(installation.toString());
        }
    }
}
