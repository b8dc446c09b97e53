package com.lorvidor.lazymelon.bar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.zalretor.android.jarvis.StartMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The bar tests' start: a page opened by its route (as the mine page and the feed open it), and the wait for a text. */
final class BarRoute {
    private BarRoute() {
    }

    static Activity open(BackendServer server, String path) throws Exception {
        StartMain.pointAt(server);
        // The tap debounce (FastClickChecker) keeps the last tap's time across the tests of one JVM, while each
        // test's clock starts again: the clock goes on from the wall clock, as a device's never goes back.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        RuntimeEnvironment.getApplication(); // the process starts: the manifest's Application is created
        MainApplication.initArouter();
        ARouter.getInstance().build(path).navigation(RuntimeEnvironment.getApplication());
        return next();
    }

    /** The next activity the program starts (waiting up to about 6 s), opened as the system would. */
    static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; i < 300 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts a view shows (a page of a pager, which the activity's texts mix with the others). */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Runs the main looper until the activity shows the text (or about 6 s have passed). */
    static boolean shows(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 300 && !StartMain.texts(activity).toString().contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return StartMain.texts(activity).toString().contains(text);
    }
}
