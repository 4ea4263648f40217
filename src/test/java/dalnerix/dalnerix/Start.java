package dalnerix.dalnerix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its host, Robolectric, does here (README: mvn -q test -Dtest=Start), prints
 * what the main screen shows and draws it to target/main-screen.png and, with its drawer open,
 * target/main-screen-drawer.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        AppServerStandIn server = AppHost.start("the-servers-tennis-key");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of looper time lets the first section's fragment and page load happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The first item is the one that should come up checked.
        MenuItem checked = nav.getMenu().getItem(0);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Drawer: " + nav.getMenu().size() + " sections, checked: " + checked.getTitle() + " " + checked.isChecked());
        System.out.println("Page: " + shadowOf(preview.myWebView).getLastLoadedUrl());
        draw(activity, "main-screen");
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Opened without animation, so the drawer is fully out when it is drawn.
        draw(activity, "main-screen-drawer");
        AppHost.stop(server);
    }

    /**
     * NATIVE graphics mode is what makes this draw real pixels into the bitmap.
     */
    private static void draw(MainActivity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // Measures and lays out at the window's current size, so newly opened views such as the
        // drawer are placed before drawing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target folder must already exist; FileOutputStream does not create folders.
        try (FileOutputStream out = new FileOutputStream(new File("target/" + name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/" + name + ".png");
    }
}
