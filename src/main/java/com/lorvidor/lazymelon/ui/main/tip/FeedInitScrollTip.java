package com.lorvidor.lazymelon.ui.main.tip;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * The first feed page's guide: shown on the first refreshed page.
 */
public class FeedInitScrollTip extends FeedGuideTip {
    @Override
    protected String key() {
        return "feed_init_scroll_tip";
    }

    @Override
    protected int textRes() {
        return R.string.feed_init_scroll_tip;
    }

    @Override
    protected boolean accepts(VideoData data, boolean isRefresh) {
        return isRefresh;
    }
}
