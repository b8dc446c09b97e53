package com.lorvidor.lazymelon.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import backend.BackendRule;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * The topic ranking (/act/topicSearch, from the bar search page and the feed's topic sheet) lists
 * the stand-in's voice quiz topics; a tap on a topic's row opens its first video on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TopicSearchActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void listsTheVoiceQuizTopicsAndATappedOneOpensOnTheMainScreen() throws Exception {
        Activity page = BarRoute.open(backend.server, "/act/topicSearch");
        assertTrue(BarRoute.shows(page, "搞笑 3"));

        // a tap where the first topic shows on screen
        View row = ((RecyclerView) page.findViewById(R.id.bar_search_topic_recyler_view)).getChildAt(0);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent main = null;
        for (int i = 0; i < 300 && main == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        assertEquals("com.lorvidor.lazymelon.ui.main.FourFeedActivity", main.getComponent().getClassName());
        Bundle goTo = main.getBundleExtra("goto");
        goTo.setClassLoader(VideoData.class.getClassLoader());
        assertEquals("vc7", ((VideoData) goTo.getParcelable("video")).getVc_id());
        assertTrue(page.isFinishing());
    }
}
