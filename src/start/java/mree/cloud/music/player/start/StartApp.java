/*
 * Boots the app under Robolectric in one JUnit run and plays the system's part. It starts a
 * CloudServer on this machine and builds NavigationActivity. It then loops, creating requested
 * services and following started activities, until a next screen appears. Finally it drains the
 * main looper, prints the screen's visible text tree and saves a PNG of it.
 */
package mree.cloud.music.player.start;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cloudserver.CloudServer;
import mree.cloud.music.player.app.act.NavigationActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, from the launcher. It does the system's part
 * only: it creates the services and opens the activities that the app starts, and runs the
 * stand-in cloud server on this machine. It prints what MainActivity shows and writes a screenshot.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("cmp.cloud.folder", "target/cloud"));
        folder.mkdirs();
        // Port 0 is passed in and the actual port is read back with getPort.
        CloudServer server = CloudServer.start(0, folder.getPath());
        // Set before any activity is built, so code reading this property during startup sees the
        // server's address.
        System.setProperty("cmp.cloud.server", "http://127.0.0.1:" + server.getPort());
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Activity main = null;
        // At most 200 rounds of about 50 ms, roughly ten seconds; if no activity starts in that
        // time, main stays null.
        for (int i = 0; i < 200 && main == null; i++) {
            startServices(app);
            // Activities started from the application context and from NavigationActivity land in
            // separate queues, so both are checked.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null) {
                // Builds the named activity with the very intent that started it, so its extras
                // arrive.
                main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            } else {
                Thread.sleep(50);
                // Runs tasks posted to the main thread, which is how startup work queued by the
                // app advances between checks.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // The new screen may request services while it is set up, so these are created before the
        // final idle.
        startServices(app);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("NavigationActivity finished: " + activity.isFinishing());
        System.out.println("On screen: " + main.getClass().getSimpleName() + ", title: " + main.getTitle());
        print(main.getWindow().getDecorView(), "");
        View root = main.getWindow().getDecorView();
        // Sized from the laid-out decor view; NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /** Creates every service that the app asked the system to start. */
    private static void startServices(Application app) throws Exception {
        Intent intent;
        // Drains the queue; a service started by another service's creation is caught by a later
        // pass of this same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Each service is created, then given one start command with flags 0 and start id 1.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /** Prints the visible texts and lists of the screen, one per line. */
    private static void print(View view, String indent) {
        // A hidden view skips its whole subtree, so text inside a gone container is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof AdapterView) {
            System.out.println(indent + "(list of " + ((AdapterView<?>) view).getCount() + " items)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
