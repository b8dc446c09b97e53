package com.lorvidor.lazymelon.ui.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import backend.BackendRule;

import com.lorvidor.lazymelon.ui.main.FourFeedActivity;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * The feed tab: the main screen loads a page of the feed from the stand-in and plays its first
 * video, which reports the view. The feed's voice bar shows under it, and leaves with the feed (each
 * through the transitions of com.andkulikov:transitionseverywhere).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedTabTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void feedTabLoadsAPageAndReportsTheFirstVideosView() throws Exception {
        StartMain.pointAt(backend.server);
        StartMain host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the page and the view report go out on background threads: wait for them in real time too
        for (int i = 0; i < 500 && backend.server.received("api/video/view/").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }

        assertFalse(backend.server.received("api/video/get/feed/").isEmpty());
        assertTrue(backend.server.received("api/video/view/").stream().anyMatch(body -> body.contains("1001")));

        FourFeedActivity main = (FourFeedActivity) host.top();
        Fragment bar = main.getSupportFragmentManager().findFragmentByTag("audio");
        assertFalse(bar.isHidden());
        ViewPager pages = main.findViewById(R.id.view_pager);
        pages.setCurrentItem(pages.getCurrentItem() == 0 ? 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.isHidden());
    }
}
