package com.obtevex.citygid;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtevex.citygid.service.CustomSpiceService;
import com.obtevex.citygid.service.LocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;

import catalog.CatalogServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android plays on a device, under Robolectric: the catalog stand-in behind
 * the JVM's proxy setting, the spice service bound as Android binds it, started activities and
 * services built and started, the main looper run until the replies are in.
 */
public class Host {
    /**
     * Created once per JVM and kept across tests, so the proxy properties below are set only once;
     * the port always comes from getPort.
     */
    public static CatalogServer server;

    public static App app() {
        if (server == null) {
            try {
                server = new CatalogServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // These JVM-wide proxy settings send the app's plain HTTP requests to the local
            // catalog server instead of the network.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        App app = (App) RuntimeEnvironment.getApplication();
        // Each test is a new device: the singletons of an earlier test's app are left behind.
        ReflectionHelpers.setStaticField(Settings.class, "instance", null);
        ReflectionHelpers.setStaticField(ProjectsManager.class, "instance", null);
        ReflectionHelpers.setField(app, "settings", Settings.getInstance(app));
        ReflectionHelpers.setField(app, "projectsManager", ProjectsManager.getInstance(app));
        // Robolectric answers a bindService for this component with this binder, from a service
        // created and started here, so spice requests run as on a device.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CustomSpiceService.class),
                Robolectric.setupService(CustomSpiceService.class).onBind(null));
        return app;
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void idleUntil(Callable<Boolean> condition) {
        // The limit is wall-clock time, since replies come from other threads; the looper's own
        // clock moves 50 ms per idle and does not count.
        long end = System.currentTimeMillis() + 20000;
        try {
            // The condition is checked before the first idle, so one that already holds costs only
            // the final idle.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                idle();
                // Idling only moves the looper's clock, so the sleep gives the server and worker
                // threads real time to answer.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // One more idle runs what the awaited reply posted to the looper.
        idle();
    }

    /** Waits until no progress view of the activity, a hidden tab's too, shows, then lets time pass for the rows. */
    public static void await(final Activity activity) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (View view : find(activity.getWindow().getDecorView(), View.class)) {
                    // This checks getVisibility, not isShown, so a spinner in a hidden tab still
                    // holds the wait.
                    if (view.getId() == android.R.id.progress && view.getVisibility() == View.VISIBLE) {
                        return false;
                    }
                }
                return true;
            }
        });
        settle();
    }

    /** Lets three seconds pass on the main looper, for delayed work such as rows added one by one. */
    public static void settle() {
        // 60 idles × 50 ms = 3 s of looper time.
        for (int i = 0; i < 60; i++) {
            idle();
        }
    }

    /** Runs the main looper, its clock 50 ms on, as time passes on a device. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The activity on screen is on top; launch clears it, so every test starts from a single
     * screen.
     */
    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /** Starts an activity as the launcher does. */
    public static <T extends Activity> T launch(Class<T> cls) {
        screens.clear();
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        screens.push(controller);
        return controller.get();
    }

    /**
     * Builds and starts the activity the app asked for last, pausing and stopping the one on
     * screen as Android does; null when nothing was asked for.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNextActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> caller = screens.peek();
            if (caller != null) {
                // The caller pauses before the new activity is created and resumed, and stops only
                // afterwards, in the order Android uses.
                caller.pause();
            }
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            if (caller != null) {
                caller.stop();
            }
            screens.push(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Closes the activity on screen (it finished, or the user pressed back), hands its result to
     * the one below when that one asked for it, and brings that one back.
     */
    public static Activity back() {
        // Pop comes first, so peek returns the activity underneath; pop throws when no screen is
        // left.
        ActivityController<? extends Activity> finished = screens.pop();
        ActivityController<? extends Activity> caller = screens.peek();
        finished.pause();
        if (caller != null) {
            ShadowActivity.IntentForResult request = shadowOf(caller.get()).getNextStartedActivityForResult();
            // A result is passed on only when the caller started something for a result; it
            // reaches the caller before its restart and resume.
            if (request != null) {
                shadowOf(caller.get()).receiveResult(request.intent, shadowOf(finished.get()).getResultCode(),
                        shadowOf(finished.get()).getResultIntent());
            }
            caller.restart().resume();
        }
        // The finished activity is stopped and destroyed only after the one below has resumed.
        finished.stop().destroy();
        return caller != null ? caller.get() : null;
    }

    /** Recreates the activity on screen from its saved state, as a rotation does. */
    public static Activity recreate() {
        return screens.peek().recreate().get();
    }

    /** Taps a row of a list, as a user does, and builds the screen it opens. */
    public static <T extends Activity> T openRow(RecyclerView list, int position) {
        // The holder exists only for a laid-out row, so the list is scrolled and the looper idled
        // before it is looked up.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return startNextActivity();
    }

    /** Runs the location service for each request the app sent it. */
    public static void runStartedServices() {
        Intent intent;
        // Every queued start is taken off the queue; starts of other services are dropped unrun.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (LocationService.class.getName().equals(intent.getComponent().getClassName())) {
                // Flags 0 and start id 1, as for a first start.
                Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Types a query into the first search view on screen and submits it. */
    public static void submitQuery(Activity activity, String query) {
        ((SearchView) find(activity.getWindow().getDecorView(), SearchView.class).get(0)).setQuery(query, true);
    }

    /**
     * The search is depth-first with the view before its children, and it includes hidden views.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> List<V> find(View view, Class<V> cls) {
        List<V> found = new ArrayList<>();
        if (cls.isInstance(view)) {
            found.add((V) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), cls));
            }
        }
        return found;
    }

    /** The texts a user sees in a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder s = new StringBuilder();
        for (TextView textView : find(view, TextView.class)) {
            // isShown leaves out views hidden by any ancestor, and empty texts are skipped.
            if (textView.isShown() && textView.getText().length() > 0) {
                s.append(textView.getText()).append('\n');
            }
        }
        return s.toString();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Prints what the screen shows and saves it as target/screens/NAME.png. */
    public static void show(String name, View root) throws IOException {
        System.out.println("=== " + name + " ===\n" + texts(root));
        // A root that was never laid out has size 0; 480×800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored, because the directory may already exist.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
