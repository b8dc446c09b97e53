package com.zalretor.android.jarvis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.pip.api.BaseUrl;
import com.lorvidor.lazymelon.ui.feed.FeedPositionTracker;
import com.lorvidor.lazymelon.util.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.List;

/**
 * The start command (README, "Start"): the host's part of a start, as a device would do it. It
 * starts the backend stand-in, points the program's own host settings at it, creates the
 * Application from the manifest, launches a launcher activity of the manifest (the video app's
 * SplashScreenActivity, or with -Dstart=game the game's IndexActivity), runs the main looper and
 * opens each activity the program starts, then prints the activity on top and the texts it shows
 * and writes its screenshot to target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartMain {
    public static final String PACKAGE = "com.zalretor.android.jarvis";

    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /** The running activities that a later one covers. */
    private final Set<ActivityController<? extends Activity>> paused = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Those of them that an opaque one above hides. */
    private final Set<ActivityController<? extends Activity>> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void start() throws Exception {
        boolean game = "game".equals(System.getProperty("start"));
        BackendServer server = new BackendServer().start();
        try {
            pointAt(server);
            launch(game ? "com.zalretor.android.jarvis.index.IndexActivity" : "com.lorvidor.lazymelon.SplashScreenActivity", null);
            runUntil(game ? "IndexActivity" : "FourFeedActivity", Duration.ofSeconds(20));
            Activity top = top();
            System.out.println("Top activity: " + top.getClass().getName());
            System.out.println("Texts shown: " + texts(top));
            System.out.println("Screenshot: " + screenshot(top, game ? "game" : "video"));
        } finally {
            server.stop();
        }
    }

    /**
     * Writes the stand-in's host into the settings the program reads its API hosts from (ClientConfig:
     * "upload_host", plain http, and "upload_host_backup", which the uploads reach over https; the
     * game's "game_host"), before the Application is created.
     */
    public static void pointAt(BackendServer server) throws Exception {
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(PACKAGE + "-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        Files.write(prefs.resolve("CLIENT_CONFIG_SP_2.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
            + "    <string name=\"upload_host\">" + server.host() + "</string>\n"
            + "    <string name=\"upload_host_backup\">" + server.tlsHost() + "</string>\n</map>\n").getBytes(StandardCharsets.UTF_8));
        // the game's server host, which JarvisApplication also gives Speedy's observable APIs (growth, web bridge)
        Files.write(prefs.resolve(JarvisApplication.HOST_SETTINGS + ".xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
            + "    <string name=\"game_host\">" + server.host() + "</string>\n</map>\n").getBytes(StandardCharsets.UTF_8));
        Files.write(prefs.resolve("CLIENT_CONFIG_SP_3.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
            + "    <int name=\"is_used_https\" value=\"0\" />\n</map>\n").getBytes(StandardCharsets.UTF_8));
        // An earlier test's Application in this sandbox (one process on a device) left ClientConfig on
        // its settings and BaseUrl's URLs computed: the same settings go there, and the URLs are computed again.
        if (AppContextHolder.getAppContext() != null) {
            setting("commentSharedPreferences").edit().putString("upload_host", server.host())
                    .putString("upload_host_backup", server.tlsHost()).commit();
            setting("moduleSharedPreferences").edit().putInt("is_used_https", 0).commit();
        }
        // and ARouter, set up by that Application, is set up again by this one.
        MainApplication.arouterInited = false;
        Field init = ARouter.class.getDeclaredField("hasInit");
        init.setAccessible(true);
        init.set(null, false);
        // The feed's process-wide lists, which the main screen of an earlier test (never closed) still holds.
        com.lorvidor.lazymelon.ui.feed.VideoFeedCache.getInstance().clear();
        com.lorvidor.lazymelon.ui.feed.FeedPositionTracker.getInstance().reset();
        com.lorvidor.lazymelon.ui.feed.UpcomingVideoList.getInstance().reset();
        // and the splash's once-a-process feed prefetch counts as done: a new process fetches again.
        com.lorvidor.lazymelon.SplashScreenActivity.preFetchStarted = false;
        for (String name : new String[] {"httpUrl", "httpsUrl", "cdnUrl"}) {
            Field url = BaseUrl.class.getDeclaredField(name);
            url.setAccessible(true);
            url.set(null, null);
        }
        // Its main screen was never destroyed, which drops its network watcher's receiver.
        Field net = NetworkUtil.class.getDeclaredField("instance");
        net.setAccessible(true);
        net.set(null, null);
    }

    /**
     * ARouter keeps the Application it was first initialised with (static state outlives a test's
     * Application): after the start's own initialisation, it starts over with this test's one.
     */
    public static void routerOnThisApplication() {
        com.lorvidor.lazymelon.MainApplication.initArouter();
        com.alibaba.android.arouter.launcher.ARouter.openDebug();
        com.alibaba.android.arouter.launcher.ARouter.getInstance().destroy();
        com.lorvidor.lazymelon.MainApplication.arouterInited = false;
        com.lorvidor.lazymelon.MainApplication.initArouter();
    }

    private static SharedPreferences setting(String name) throws Exception {
        Field prefs = ClientConfig.class.getDeclaredField(name);
        prefs.setAccessible(true);
        return (SharedPreferences) prefs.get(null);
    }

    /** Launches a launcher activity of the manifest, as the home screen does, with extras and data. */
    public Activity launch(String className, Intent extras) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(className)) {
                Intent intent = extras != null ? extras : new Intent(main);
                intent.setClassName(PACKAGE, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return open(intent);
            }
        }
        throw new IllegalStateException(className + " is no launcher activity of the manifest");
    }

    /**
     * Opens an activity the way the system does for a started intent: the one it covers is paused
     * first, and those below are stopped once it shows when it is opaque.
     */
    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (!running.isEmpty() && paused.add(running.get(running.size() - 1))) {
            running.get(running.size() - 1).pause();
        }
        running.add(controller);
        controller.setup();
        if (!controller.get().isFinishing() && opaque(controller.get())) {
            for (ActivityController<? extends Activity> c : running.subList(0, running.size() - 1)) {
                if (stopped.add(c)) {
                    c.stop();
                }
            }
        }
        return controller.get();
    }

    /**
     * Runs the main looper, opening the activities the program starts and destroying those that
     * finish (the one a finished top uncovers is restarted and started if it was stopped, and
     * resumed), until an activity of that simple name is on top or the time is up.
     */
    public void runUntil(String simpleName, Duration limit) throws Exception {
        long end = System.currentTimeMillis() + limit.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
                allow(c.get());
                if (c.get().isFinishing()) {
                    if (!paused.remove(c)) {
                        c.pause();
                    }
                    running.remove(c);
                    // the uncovered ones show again, down to an opaque one; the top one is resumed
                    for (int i = running.size() - 1; i >= 0; i--) {
                        if (stopped.remove(running.get(i))) {
                            running.get(i).restart().start();
                        }
                        if (i == running.size() - 1 && paused.remove(running.get(i))) {
                            running.get(i).resume();
                        }
                        if (opaque(running.get(i).get())) {
                            break;
                        }
                    }
                    if (!stopped.remove(c)) {
                        c.stop();
                    }
                    c.destroy();
                }
            }
            if (!running.isEmpty() && top().getClass().getSimpleName().equals(simpleName)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Finishes and destroys the activities it opened, top first, as when the task is removed: the
     * next test in this sandbox (one process) starts without this one's screens alive.
     */
    public void closeAll() {
        for (int i = running.size() - 1; i >= 0; i--) {
            running.get(i).get().finish();
            if (!paused.contains(running.get(i))) {
                running.get(i).pause();
            }
            if (!stopped.contains(running.get(i))) {
                running.get(i).stop();
            }
            running.get(i).destroy();
        }
        running.clear();
        paused.clear();
        stopped.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers an activity's permission request as a user who taps "Allow". */
    private void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && answered.add(request)) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        }
    }

    /** Whether the activity's window hides those below it: neither translucent nor floating. */
    private static boolean opaque(Activity activity) {
        TypedArray window = activity.obtainStyledAttributes(new int[] {android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        boolean opaque = !window.getBoolean(0, false) && !window.getBoolean(1, false);
        window.recycle();
        return opaque;
    }

    public Activity top() {
        return running.get(running.size() - 1).get();
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-" + name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
