package com.lorvidor.lazymelon.bar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendRule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.zalretor.android.jarvis.JarvisApplication;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * Issue 6: the bar search page (/act/barSearch, from the mine page) lists the stand-in's bars on its hot tab.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BarSearchActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void hotTabListsTheBars() throws Exception {
        StartMain.pointAt(backend.server);
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(JarvisApplication.HOST_SETTINGS, 0).edit()
                .putString("game_host", backend.server.host()).commit();
        MainApplication.initArouter();
        ARouter.getInstance().build("/act/barSearch").navigation(org.robolectric.RuntimeEnvironment.getApplication());
        BarSearchActivity activity = (BarSearchActivity) org.robolectric.Robolectric.buildActivity(BarSearchActivity.class,
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 300 && !texts(activity.getWindow().getDecorView()).contains("搞笑"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(texts(activity.getWindow().getDecorView()).contains("搞笑"));
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
