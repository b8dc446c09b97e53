package com.lorvidor.lazymelon.ui.main.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lorvidor.lazymelon.MainApplication;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The feed's guide tips: each shows once per install, and only while the feed page is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class FeedGuideTipTest {

    private Fragment shownPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(page, "feed").commitNow();
        return page;
    }

    @Test
    public void verticalGuideShowsOnceWhenTheUserMovesOn() {
        Fragment page = shownPage();
        FeedVScrollTip tip = new FeedVScrollTip();
        tip.onResume(page);

        tip.onVideoChange(new VideoData(), true);
        assertNull(ShadowToast.getLatestToast());

        tip.onVideoChange(new VideoData(), false);
        assertEquals("上滑查看下一个视频", ShadowToast.getTextOfLatestToast());

        tip.onVideoChange(new VideoData(), false);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void horizontalGuideWaitsForTheShownPageAndHoldsAutoScroll() {
        Fragment page = shownPage();
        FeedHScrollTip tip = new FeedHScrollTip();
        boolean[] scrolled = new boolean[1];
        tip.setScrollListener(() -> scrolled[0] = true);

        tip.onResume(page);
        tip.onPause(page);
        tip.onVideoChange(new VideoData(), true);
        assertNull(ShadowToast.getLatestToast());

        tip.onResume(page);
        tip.onVideoChange(new VideoData(), true);
        assertEquals("左右滑动切换频道", ShadowToast.getTextOfLatestToast());
        assertTrue(scrolled[0]);
    }
}
