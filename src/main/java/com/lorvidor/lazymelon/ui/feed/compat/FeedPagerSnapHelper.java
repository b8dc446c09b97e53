package com.lorvidor.lazymelon.ui.feed.compat;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvidor.lazymelon.ui.feed.FeedGestureDetector;

/**
 * Snaps the feed's vertical list one row (page) at a time, keeps the page it settles on, and
 * tells the gesture detector of each page change.
 */
public class FeedPagerSnapHelper extends PagerSnapHelper {
    private RecyclerView recyclerView;
    private FeedGestureDetector gestureDetector;
    private int currentPosition;

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void setGestureDetector(FeedGestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    /** The page the list rests on (the snapped row), else the last page a fling was aimed at. */
    public int getCurrentPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView == null ? null : recyclerView.getLayoutManager();
        View snapView = layoutManager == null ? null : findSnapView(layoutManager);
        if (snapView != null) {
            currentPosition = layoutManager.getPosition(snapView);
        }
        return currentPosition;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (target != RecyclerView.NO_POSITION) {
            int previous = currentPosition;
            currentPosition = target;
            if (gestureDetector != null) {
                gestureDetector.onPageChanged(recyclerView, previous, target);
            }
        }
        return target;
    }
}
