package com.valderen.sports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valderen.sports.content.CompoundDatabaseHelper;
import com.valderen.sports.content.PhotoDatabaseHelper;
import com.valderen.sports.content.SportDataDatabaseHelper;
import com.valderen.sports.content.UrlCacheDatabaseHelper;
import com.valderen.sports.content.VideoDatabaseHelper;
import com.valderen.sports.service.TNService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

/**
 * The host's part, for the start (AppStart) and the tests: what the feed server and Android would
 * do around the app. Starts the feed-server stand-in, runs the services that the app starts (each
 * intent as it was started, on the service's own worker thread), binds TNService, follows the
 * activities that the app starts, and idles until the app is quiet.
 */
public final class AppHost {
    private static final Map<String, ServiceController<?>> sServices = new HashMap<>();
    private static final Map<String, Integer> sStartIds = new HashMap<>();
    /** The app's activities, the one on top last. */
    public static final List<ActivityController<? extends Activity>> sActivities = new ArrayList<>();
    /** Intents for other apps (VIEW, share…), as the app started them. */
    public static final List<Intent> sExternal = new ArrayList<>();
    private static Process sServer;

    private AppHost() {
    }

    /** Starts stubs/FeedServer.java over dataDir on a free loopback port and points the app at it. */
    public static String startFeedServer(File dataDir) throws Exception {
        stopFeedServer();
        // A new app: no activities or services yet, and fresh databases (their helpers are
        // process-wide singletons).
        sActivities.clear();
        sExternal.clear();
        sServices.clear();
        SportDataDatabaseHelper.instance = null;
        CompoundDatabaseHelper.instance = null;
        PhotoDatabaseHelper.instance = null;
        VideoDatabaseHelper.instance = null;
        UrlCacheDatabaseHelper.instance = null;
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        sServer = new ProcessBuilder(java, "stubs/FeedServer.java", dataDir.getPath(), String.valueOf(port))
                .redirectErrorStream(true).start();
        final Process process = sServer;
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(sServer.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.startsWith("FeedServer listening")) {
            throw new IllegalStateException("feed server did not start: " + line);
        }
        String server = "http://127.0.0.1:" + port + "/";
        System.setProperty("apps.server", server);
        AppConfig.APPS_SERVER = Uri.parse(server);
        return server;
    }

    /**
     * Copies the sample feeds of stubs/data into dir, then in the feed at the given path replaces
     * each text with the one that follows it: data that a test makes.
     */
    public static File sampleData(File dir, String feed, String... replace) throws IOException {
        Path from = Paths.get("stubs/data"), to = dir.toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path copy = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(copy);
                else Files.copy(f, copy);
            }
        }
        if (replace.length > 0) {
            Path file = to.resolve(feed);
            String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            for (int i = 0; i < replace.length; i += 2) text = text.replace(replace[i], replace[i + 1]);
            Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    public static void stopFeedServer() {
        if (sServer != null) sServer.destroy();
        sServer = null;
    }

    /** Launches the app's launcher activity the way a user does, and waits until it is quiet. */
    public static ActivityMain launch() {
        sActivities.clear();
        sExternal.clear();
        bindTNService();
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        sActivities.add(main);
        runUntilQuiet();
        return main.get();
    }

    /** What bindService(TNService) connects to: one service instance, as Android would create. */
    public static void bindTNService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TNService.class);
        TNService service = Robolectric.buildService(TNService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TNService.class), service.onBind(intent));
    }

    public static Activity top() {
        return sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1).get();
    }

    /**
     * Runs what Android would run until nothing is left: the main looper, the started services
     * and the activities that the app starts; waits for background loaders and tasks.
     */
    public static void runUntilQuiet() {
        runUntilQuiet(true);
    }

    private static void runUntilQuiet(boolean settle) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int quiet = 0;
        while (quiet < 5) {
            boolean busy = false;
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            for (Intent intent; (intent = app.getNextStartedService()) != null; busy = true) {
                // Robolectric lists bound services too; TNService is bound by bindTNService.
                if (!intent.getComponent().getClassName().equals(TNService.class.getName())) startService(intent);
            }
            for (Intent intent; (intent = app.getNextStartedActivity()) != null; busy = true) {
                startActivity(intent);
            }
            busy |= finishActivities() | executorsBusy();
            if (busy) {
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        stopIdleServices();
        if (settle) {
            // A second passes, as it would on a device, a frame drawn every 33 ms: animations
            // that move on each draw (drawer, scrollers) and short delays end.
            for (int frame = 0; frame < 30; frame++) {
                for (View window : windows()) {
                    window.draw(new android.graphics.Picture().beginRecording(window.getWidth(), window.getHeight()));
                }
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(33));
            }
            runUntilQuiet(false);
        }
    }

    private static void startService(Intent intent) {
        String cls = intent.getComponent().getClassName();
        ServiceController<?> controller = sServices.get(cls);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(cls).asSubclass(android.app.Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            sServices.put(cls, controller);
            sStartIds.put(cls, 0);
        }
        int startId = sStartIds.get(cls) + 1;
        sStartIds.put(cls, startId);
        controller.withIntent(intent).startCommand(0, startId);
        Looper worker = workerLooper(controller.get());
        if (worker != null) shadowOf(worker).idle();
    }

    /** A service that stopped itself after its last intent is destroyed, as Android does. */
    private static void stopIdleServices() {
        for (String cls : new ArrayList<>(sServices.keySet())) {
            ServiceController<?> controller = sServices.get(cls);
            if (shadowOf(controller.get()).isStoppedBySelf()
                    && shadowOf(controller.get()).getStopSelfId() == sStartIds.get(cls)) {
                controller.destroy();
                sServices.remove(cls);
            }
        }
    }

    private static Looper workerLooper(Object service) {
        if (!(service instanceof IntentService)) return null;
        try {
            Field field = IntentService.class.getDeclaredField("mServiceLooper");
            field.setAccessible(true);
            return (Looper) field.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getClassName().startsWith("com.valderen.sports.")) {
            sExternal.add(intent);
            System.out.println("external intent: " + intent + " " + intent.getData());
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = sActivities.size() - 1; i >= 0; i--) {
                if (sActivities.get(i).get().getClass().getName().equals(component.getClassName())) {
                    while (sActivities.size() > i) {
                        sActivities.remove(sActivities.size() - 1).pause().stop().destroy();
                    }
                    break;
                }
            }
        }
        try {
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            if (!sActivities.isEmpty()) sActivities.get(sActivities.size() - 1).pause().stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            sActivities.add(controller);
            System.out.println("activity started: " + cls.getSimpleName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finished activities leave the stack; the one below comes back. */
    private static boolean finishActivities() {
        boolean changed = false;
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = sActivities.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == sActivities.size() - 1;
                sActivities.remove(i);
                controller.pause().stop().destroy();
                if (wasTop && !sActivities.isEmpty()) sActivities.get(sActivities.size() - 1).restart().resume();
                changed = true;
            }
        }
        return changed;
    }

    private static boolean executorsBusy() {
        boolean busy = busy(AsyncTask.THREAD_POOL_EXECUTOR);
        try {
            Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            busy |= busy((Executor) field.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return busy;
    }

    private static boolean busy(Executor executor) {
        return executor instanceof ThreadPoolExecutor
                && (((ThreadPoolExecutor) executor).getActiveCount() > 0 || !((ThreadPoolExecutor) executor).getQueue().isEmpty());
    }

    /** The shown views of every window, the top one last (activity, then its dialogs). */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> shown = new ArrayList<>();
            for (View view : (List<View>) views.get(instance)) {
                if (view.getVisibility() == View.VISIBLE && ofTop(view)) shown.add(view);
            }
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The top activity's window, its dialogs and its pop-ups. */
    private static boolean ofTop(View view) {
        if (top() == null || !(view.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)) return false;
        android.os.IBinder token = ((android.view.WindowManager.LayoutParams) view.getLayoutParams()).token;
        return token != null && (token == top().getWindow().getAttributes().token
                || token == top().getWindow().getDecorView().getWindowToken());
    }

    /** The shown view whose text is the given one, topmost window first; null if none. */
    public static View findText(String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = findText(windows.get(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view that shows the text as a user would, then waits until the app is quiet. */
    public static void tap(String text) {
        View view = findText(text);
        if (view == null) throw new AssertionError("no view shows \"" + text + "\"");
        tap(view);
    }

    @SuppressWarnings("rawtypes")
    public static void tap(View view) {
        if (view instanceof TextView && ((TextView) view).getMovementMethod() instanceof android.text.method.LinkMovementMethod) {
            // A link in a text: touched on its first letter, as a finger would.
            float x = view.getPaddingLeft() + 2, y = view.getPaddingTop() + 2;
            long now = android.os.SystemClock.uptimeMillis();
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
            runUntilQuiet();
            return;
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewParent parent = v.getParent();
            if (parent instanceof android.widget.AbsSpinner) {
                ((View) parent).performClick();
                break;
            }
            if (parent instanceof AdapterView) {
                AdapterView list = (AdapterView) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (parent instanceof android.support.v7.widget.RecyclerView) {
                int[] at = new int[2];
                v.getLocationInWindow(at);
                float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
                View root = v.getRootView();
                long now = android.os.SystemClock.uptimeMillis();
                root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            if (v.isClickable()) {
                v.performClick();
                break;
            }
        }
        runUntilQuiet();
    }

    /** The texts of the given views, joined by "|". */
    public static String texts(View view, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) view.findViewById(id)).getText());
        }
        return sb.toString();
    }

    /** The visible texts of a view tree, one a line. */
    public static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
            out.append('[').append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }
}
