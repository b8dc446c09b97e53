package com.lorvidor.lazymelon.ui.main.tip;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * The horizontal scroll guide; the feed offers it once the user has left the first video. Its
 * listener hears when it is shown, so the feed can hold its auto scroll meanwhile.
 */
public class FeedHScrollTip extends FeedGuideTip {
    private ScrollListener scrollListener;

    public interface ScrollListener {
        void onScroll();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected String key() {
        return "feed_h_scroll_tip";
    }

    @Override
    protected int textRes() {
        return R.string.feed_h_scroll_tip;
    }

    @Override
    protected boolean accepts(VideoData data, boolean isRefresh) {
        return true;
    }

    @Override
    protected void onShown() {
        if (scrollListener != null) {
            scrollListener.onScroll();
        }
    }
}
