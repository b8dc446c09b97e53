/*
 * Tracks which vertical feed group is settled in a RecyclerView paged by FeedPagerSnapHelper and
 * reacts when it changes. onPageChanged handles the end of the feed, logo preloads and the hot
 * topic on the first page. smoothToPosition and onScrollStateChanged feed updateColumnView, which
 * moves FeedPositionTracker to the new column, stops the old column's download, sends ON_STOP and
 * ON_RESUME through LifecycleHelper, and requests more data near the end of VideoFeedCache.
 * setPresenter must be called before pages settle, since preloading uses the presenter and the
 * preload service it fetches.
 */
package com.lorvidor.lazymelon.ui.feed;

import android.arch.lifecycle.Lifecycle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.DebugLogger;
import com.lorvidor.lazymelon.feed.api.VideoHotTopicService;
import com.lorvidor.lazymelon.feed.api.VideoPreloadService;
import com.lorvidor.lazymelon.route.ServiceLocator;
import com.lorvidor.lazymelon.ui.feed.compat.FeedPagerSnapHelper;
import com.lorvidor.lazymelon.ui.feed.presenter.FeedPresenter;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedVideoUtils;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.List;

public class FeedGestureDetector extends RecyclerView.OnScrollListener {

    private FeedPresenter presenter;
    private FeedPagerSnapHelper snapHelper;
    /**
     * Set by smoothToPosition so the idle state that ends that scroll does not update the same
     * column a second time.
     */
    private boolean mIsSmoothScrolling = false;
    private int mLastUpdateId = -1;
    /**
     * Page last treated as settled; -1 until the first update.
     */
    private int idlePosition = -1;
    /**
     * idlePosition at the previous settle; when it is unchanged, the next-page request is sent
     * with reset true.
     */
    private int previousIdlePosition;

    private VideoHotTopicService hotTopicService;
    private VideoPreloadService preloadService;

    public FeedGestureDetector() {
        hotTopicService = ServiceLocator.getService(VideoHotTopicService.class);
    }

    public void setPresenter(FeedPresenter presenter) {
        this.presenter = presenter;
        preloadService = ServiceLocator.getService(VideoPreloadService.class);
    }

    public void attachSnapHelper(FeedPagerSnapHelper snapHelper) {
        this.snapHelper = snapHelper;
        this.snapHelper.setGestureDetector(this);
    }

    public void smoothToPosition(RecyclerView recyclerView, int position) {
        DebugLogger.logDebug(
                "GestureDetector smoothToPosition position= " + position + " idlePosition=" + idlePosition);
        // Scrolling to the page already settled does nothing.
        if (idlePosition != position) {
            mIsSmoothScrolling = true;
            updateColumnView(recyclerView, position);
            mLastUpdateId = position;
        }
    }


    public void onPageChanged(RecyclerView recyclerView, int previous, int position) {
        Log.e("hotfix", "GestureDetector OnPageChanged " + previous + " | " + position);

        // Positions more than one past the last loaded group are ignored.
        if (position > VideoFeedCache.getInstance().getGroupCount()) {
            return;
        }

        if (position == VideoFeedCache.getInstance().getGroupCount() && VideoFeedCache.getInstance().isInitialized()) {
            Toaster
                    .show(MainApplication.getInstance(),
                            MainApplication.getInstance().getString(R.string.feed_no_more_info));
            return;
        } else {

            // The same page reported again, other than the first, rechecks preloading.
            if (previous == position && position > 0) {
                preloadIfNeeded(position, false);
            }

            // Preloads the logo of the first video in the next group, only when a next group
            // exists.
            if (position < VideoFeedCache.getInstance().getGroupCount() - 1) {
                List<VideoData> nextGroup = VideoFeedCache.getInstance().getGroup(position + 1);
                if (nextGroup != null) {
                    preloadService.preloadLogo(nextGroup.get(0));
                }
            }

            // On the first page the hot topic is shown unless FeedVideoUtils.hasNoVid holds for
            // the video in the tracked row of group 0; a row out of range leaves data null.
            if (position == 0) {
                List<VideoData> dataList = VideoFeedCache.getInstance().getGroup(0);
                int column = FeedPositionTracker.getInstance().getRowPosition(0);
                VideoData data = null;
                if (dataList != null && column < dataList.size()) {
                    data = dataList.get(column);
                }
                hotTopicService.setTopicVisible(!FeedVideoUtils.hasNoVid(data));
            }
        }

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        if (snapHelper == null) {
            return;
        }
        // Captured before updateColumnView can change idlePosition.
        final int lastPositon = idlePosition;
        final int pagePosition = snapHelper.getCurrentPosition();
        DebugLogger.logDebug("GestureDetector onScrollStateChanged newState=" + newState + " currentPosition= "
                + pagePosition + " idlePosition=" + idlePosition + " mLastUpdateId=" + mLastUpdateId);
        RecyclerView rView = toRecyclerView(recyclerView);
        // Acts on idle, or on a drag that begins at page 0 while the settled page is further down.
        if (newState == RecyclerView.SCROLL_STATE_IDLE
                || (newState == RecyclerView.SCROLL_STATE_DRAGGING && pagePosition == 0
                && pagePosition < idlePosition)) {
            // Skips the update when the page did not change, or when it is the end of a smooth
            // scroll already handled; -2 makes updateColumnView use the helper's current page.
            if (idlePosition != pagePosition && (!mIsSmoothScrolling || pagePosition != mLastUpdateId)) {
                updateColumnView(rView, -2);
            }
            mIsSmoothScrolling = false;
            mLastUpdateId = pagePosition;
            // still on the last group after settling: request the next page
            if(lastPositon == mLastUpdateId &&
                    mLastUpdateId == VideoFeedCache.getInstance().getGroupCount()-1){
                // reset is true when idlePosition has not changed since the previous settle.
                preloadIfNeeded(mLastUpdateId, previousIdlePosition == idlePosition);
            }
            previousIdlePosition = idlePosition;
        }

        // 2 is RecyclerView.SCROLL_STATE_SETTLING; the shared EMConstant fields record when
        // settling began.
        if (newState == 2) {
            EMConstant.lastUpdateTime = System.currentTimeMillis();
            EMConstant.syncInProgress = false;
        }
    }

    private RecyclerView toRecyclerView(Object obj) {
        if (!(obj instanceof RecyclerView)) {
            throw new IllegalArgumentException("obj not RecyclerViewPager");
        }
        return (RecyclerView) obj;
    }

    private void updateColumnView(RecyclerView recyclerView, int firstPosition) {
        if (snapHelper == null) {
            return;
        }

        // idlePosition is refreshed from the helper first; a non-negative firstPosition then
        // overrides it, as smoothToPosition does with its target.
        idlePosition = snapHelper.getCurrentPosition();
        DebugLogger.logDebug("++++++++ updateColumnView " + firstPosition + " | " + idlePosition);
        int finalPosition = idlePosition;
        int column;
        if (firstPosition >= 0) {
             column = firstPosition;
             idlePosition = column;
        } else {
            column = finalPosition;
        }

        // Example: if updateColumnPosition(4) returns 3, column 3's download stops at its tracked
        // row, ON_STOP goes to 3 and ON_RESUME to 4 with upToDown because 3 < 4, then
        // onColumnSettled(3) runs.
        if (idlePosition != FeedPositionTracker.getInstance().getCurrentColumn()) {
            int lastColumn = FeedPositionTracker.getInstance().updateColumnPosition(idlePosition);
            VideoDownloadManager.getInstance().stopDownloadAt(lastColumn, FeedPositionTracker.getInstance
                    ().getRowPosition(lastColumn));
            String direction = lastColumn > idlePosition ? "downToUp" : "upToDown";
            LifecycleHelper.notifyLifecycleState(recyclerView, lastColumn, Lifecycle.Event.ON_STOP, direction);
            LifecycleHelper.notifyLifecycleState(recyclerView, idlePosition, Lifecycle.Event.ON_RESUME, direction);
            if ("upToDown".equals(direction)) {
                onColumnSettled(lastColumn);
            }
        }
        // Runs even when the column did not change, so every update rechecks preloading.
        preloadIfNeeded(column, false);
    }

    private void preloadIfNeeded(int position, boolean reset) {
        // Example: with 10 groups, positions 7 and up request page 1 from the presenter, which
        // must be set by then.
        if (position + 3 >= VideoFeedCache.getInstance().getGroupCount()) {
            presenter.requestPage(1, reset);
        }
    }

    private void onColumnSettled(int lastColumn) {
    }

    /**
     * preloadIfNeeded dereferences presenter, so after this no further settle or page change
     * should reach it.
     */
    public void clearPresenter() {
        presenter = null;
    }
}
