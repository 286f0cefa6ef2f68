/*
 * Drives the app under Robolectric the way the Android system would. It builds each activity and
 * service the app asks to start, and keeps their controllers so shutdown can destroy them newest
 * first. On first use it starts a local CloudServer and puts its address in the cmp.cloud.server
 * system property. Tests call launch first, then follow screens with next, list and waitFor, and
 * call shutdown in teardown. All state is static: the server and its folder outlive each test,
 * while the controller lists and the widget field are reset.
 */
package mree.cloud.music.player;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloudserver.CloudServer;
import mree.cloud.music.player.app.act.MainActivity;
import mree.cloud.music.player.app.act.NavigationActivity;
import mree.cloud.music.player.app.player.AudioWidgetManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The system's part for the tests: services and activities that the app starts, the cloud stand-in. */
public final class AppHost {
    /**
     * Controllers are kept in creation order; shutdown walks both lists backwards.
     */
    private static final List<ServiceController<?>> services = new ArrayList<>();
    private static final List<ActivityController<?>> activities = new ArrayList<>();
    private static CloudServer server;
    private static File cloudFolder;

    private AppHost() {
    }

    /** The folder the stand-in cloud server serves; the server starts on first use. */
    public static File cloudFolder() throws Exception {
        // The server and folder are created together and never cleared, so later tests reuse the
        // same port and folder, including files earlier tests wrote there.
        if (server == null) {
            cloudFolder = Files.createTempDirectory("cloud").toFile();
            server = CloudServer.start(0, cloudFolder.getPath());
            // The server is started with port 0, so the property is built from getPort, the port
            // it reports. It is set before any activity is built.
            System.setProperty("cmp.cloud.server", "http://127.0.0.1:" + server.getPort());
        }
        return cloudFolder;
    }

    /** Starts the app from its launcher and returns MainActivity once NavigationActivity opened it. */
    public static MainActivity launch() throws Exception {
        // Makes sure the server is up and the property set before any app code runs.
        cloudFolder();
        Activity nav = open(Robolectric.buildActivity(NavigationActivity.class));
        // Services requested during NavigationActivity's setup are created before the next
        // activity is built, so they already exist when it opens.
        startServices();
        MainActivity main = (MainActivity) next();
        // The launcher screen must have finished itself once it handed over.
        assertTrue(nav.isFinishing());
        return main;
    }

    /** Creates every service that the app asked the system to start. */
    public static void startServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains the queue of start requests. Each request is taken once, so a service requested
        // twice is built twice.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The intent's component names the class; asSubclass throws ClassCastException if that
            // class is not a Service.
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Calls create, then startCommand, in the order the system uses. The controller is
            // kept so shutdown can destroy it.
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
        }
    }

    /** Waits for the next activity the app starts, then opens it. */
    public static Activity next() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array, because the lambda may only capture effectively final locals but
        // must hand back the intent it took.
        Intent[] next = new Intent[1];
        // The assignment inside the condition consumes the start request. If no request comes
        // within waitFor's rounds, waitFor throws.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = open(Robolectric.buildActivity(cls, next[0]));
        // The new activity's setup may request services, and they are created at once.
        startServices();
        return activity;
    }

    private static Activity open(ActivityController<? extends Activity> controller) {
        activities.add(controller);
        // setup takes the activity through create, start, resume and visible, so the returned
        // activity is already on screen.
        return controller.setup().get();
    }

    /** Waits for the list with this id to be on the activity's screen with count items, and returns it. */
    public static <T extends AbsListView> T list(Activity activity, int id, int count) throws Exception {
        // Checks both the type and the exact count. Until the screen switches, the id may be
        // missing or name another view, and a list with more items keeps waiting.
        waitFor(() -> activity.findViewById(id) instanceof AbsListView && ((AbsListView) activity.findViewById(id)).getCount() == count);
        return activity.findViewById(id);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        // 500 rounds of idle plus a 20 ms sleep come to about ten seconds. The sleep lets work on
        // other threads post to the main looper before the next idle.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static void idle() {
        // Runs the tasks already due on the paused main looper; delayed tasks whose time has not
        // come stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys the activities and services the test created, as the system does when the app ends. */
    public static void shutdown() {
        // The last opened activity closes first, like a back stack unwinding.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).close();
        }
        activities.clear();
        // Services are destroyed only after every activity is closed, newest first.
        for (int i = services.size() - 1; i >= 0; i--) {
            services.get(i).destroy();
        }
        services.clear();
        // Like a new process, the next test builds the floating widget again.
        ReflectionHelpers.setStaticField(AudioWidgetManager.class, "audioWidget", null);
    }
}
