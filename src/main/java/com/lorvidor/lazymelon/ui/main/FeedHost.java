package com.lorvidor.lazymelon.ui.main;

import com.lorvidor.lazymelon.teenage.AntiAddictionManager;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.List;

/**
 * What the feed's pages, tips and players ask the main screen that hosts them: which tab page is
 * current, the videos fetched before it opened, the teenage-mode manager, and the feed refreshes.
 */
public interface FeedHost {
    boolean isActivityResumed();

    boolean isPresenterReady();

    List<VideoData> getCachedVideos();

    AntiAddictionManager getTeenageManager();

    void refreshFeedTab(int refreshSource, boolean cache);

    void notifyFeedIndex(int id);

    boolean isRoomListPageCurrent();

    boolean isCityPageCurrent();

    boolean isSquarePageCurrent();

    boolean isLivePageCurrent();

    boolean isNearByPageCurrent();

    boolean canHandleBackPress();

    boolean isInterceptEnabled();

    void onPageRefresh();

    /** The old main screen's plaza page; this main screen has none. */
    default boolean isPlazaPageCurrent() {
        return false;
    }
}
