package com.lorvidor.lazymelon.ui.main.tip;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * The vertical scroll guide: shown when the user first moves on to another video.
 */
public class FeedVScrollTip extends FeedGuideTip {
    @Override
    protected String key() {
        return "feed_v_scroll_tip";
    }

    @Override
    protected int textRes() {
        return R.string.feed_v_scroll_tip;
    }

    @Override
    protected boolean accepts(VideoData data, boolean isRefresh) {
        return !isRefresh;
    }
}
