package com.zalretor.vc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendRule;

import com.lorvidor.lazymelon.ui.feed.adapter.FourVideoRowPagerAdapter;
import com.lorvidor.lazymelon.ui.feed.view.FourFeedRowViewPager;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * A quiz topic's tail page, the last page of the topic's row after its card: the topic's
 * videos (their covers by Fresco); a tapped one opens the main screen's feed on it. Topic rows are the
 * LazyMelon flavour's (PackageChecker.isLazyMelon); this tree builds the jarvis flavour and nothing sets
 * PackageChecker's package, so the test names the LazyMelon one.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VcTopicTest {
    @Rule public BackendRule backend = new BackendRule();
    private final StartMain host = new StartMain();

    @Test
    public void tailPageListsTheTopicsVideosAndOpensOne() throws Exception {
        backend.server.store.get("config").getAsJsonObject().addProperty("vc_is_show_topic_rank", 1); // the server shows topic tails
        StartMain.pointAt(backend.server);
        PackageChecker.setPackageName("com.lorvidor.lazymelon");
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        for (int i = 0; i < 300 && host.top().findViewById(R.id.video_hot_topic1) == null; i++) {
            settle(1);
        }
        host.top().findViewById(R.id.video_hot_topic1).performClick(); // the topic vc7: two videos, the second a card
        FourFeedRowViewPager row = null;
        for (int i = 0; i < 300 && (row == null || row.getAdapter().getCount() < 2); i++) {
            settle(1);
            row = topicRow(host.top().getWindow().getDecorView());
        }
        swipeLeft(row); // to the card
        settle(50);
        swipeLeft(row); // past the card: the topic's tail is fetched
        for (int i = 0; i < 300 && row.getAdapter().getCount() < 3; i++) {
            settle(1);
        }
        assertTrue(backend.server.received("api/video/get/feed/vc/").get(0).contains("\"ref_id\":\"vc7\""));
        swipeLeft(row); // to the tail
        RecyclerView list = null;
        for (int i = 0; i < 300 && (list == null || list.getChildCount() < 2); i++) {
            settle(1);
            list = row.findViewById(R.id.rv_topic);
        }
        assertEquals(2, list.getChildCount());
        assertEquals("[icon] 搞笑", ((TextView) list.getChildAt(0).findViewById(R.id.tv_topic)).getText().toString());
        assertEquals("视频数 2", ((TextView) list.getChildAt(1).findViewById(R.id.tv_topic_num)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.getChildAt(0).performClick();
        settle(20);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.lorvidor.lazymelon.ui.main.FourFeedActivity", next.getComponent().getClassName());
        assertEquals("feed", next.getStringExtra("moduleName"));
        Bundle go = next.getBundleExtra("goto");
        go.setClassLoader(VideoData.class.getClassLoader());
        assertEquals(1003L, ((VideoData) go.getParcelable("video")).getVid());
    }

    @After
    public void resetPackage() {
        PackageChecker.setPackageName(null);
    }

    /** The row pager of the topic vc7. */
    private static FourFeedRowViewPager topicRow(View view) {
        if (view instanceof FourFeedRowViewPager) {
            FourVideoRowPagerAdapter adapter = (FourVideoRowPagerAdapter) ((FourFeedRowViewPager) view).getAdapter();
            return adapter != null && adapter.getCount() > 0 && "vc7".equals(adapter.getVideo(0).getVc_id()) ? (FourFeedRowViewPager) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FourFeedRowViewPager row = topicRow(((ViewGroup) view).getChildAt(i));
                if (row != null) return row;
            }
        }
        return null;
    }

    /** A finger's quick drag to the left across the row. */
    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() * 0.9f, y = row.getHeight() / 2f, step = row.getWidth() * 0.15f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 5 * step, y, 0));
    }

    private static void settle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }
}
