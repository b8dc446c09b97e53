package com.lorvidor.lazymelon.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView shown one page at a time (the caller attaches a snap helper): when a scroll
 * settles on another page the page listeners hear the old and new position. Scrolling can be
 * switched off.
 */
public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void onPageChanged(RecyclerViewPager recyclerViewPager, int oldPosition, int newPosition);
    }

    /** Told when a smooth scroll to a page starts. */
    public interface SmoothListener {
        void onSmooth(RecyclerViewPager viewPager, int position);
    }

    private final List<OnPageChangedListener> pageListeners = new ArrayList<>();
    private SmoothListener smoothListener;
    private boolean scrollable = true;
    private int currentPosition = NO_POSITION;
    private float millisecondsPerInch = 25f;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            notifyPage();
        }
    }

    private void notifyPage() {
        if (!(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int position = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        int old = currentPosition;
        currentPosition = position;
        for (OnPageChangedListener listener : new ArrayList<>(pageListeners)) {
            listener.onPageChanged(this, old, position);
        }
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        post(this::notifyPage);
    }

    public void setSmooth(SmoothListener listener) {
        this.smoothListener = listener;
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        pageListeners.add(listener);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Off: touches no longer scroll the pages. */
    public void setIsScrolled(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return scrollable && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return scrollable && super.onTouchEvent(e);
    }

    /** Where a drag turns the page is the snap helper's (attached by the caller) to decide. */
    public void setTriggerOffset(float offset) {
    }

    /** How far a fling carries is the snap helper's (attached by the caller) to decide. */
    public void setFlingFactor(float factor) {
    }

    /** The speed of smoothScrollToPosition. */
    public void setmMillisecondsPerInch(float millisecondsPerInch) {
        this.millisecondsPerInch = millisecondsPerInch;
    }

    @Override
    public void smoothScrollToPosition(int position) {
        if (getLayoutManager() == null) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return millisecondsPerInch / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        if (smoothListener != null) {
            smoothListener.onSmooth(this, position);
        }
        getLayoutManager().startSmoothScroll(scroller);
    }

    public void release() {
        pageListeners.clear();
        smoothListener = null;
        clearOnScrollListeners();
        setAdapter(null);
    }

}
