// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served here): the layout around
// a scrolling content view. Dragging the content past its start (refresh) or its end (load more),
// where enabled and the boundary decider allows, tells the listener on release; while loading more,
// the footer shows until c() says it is done.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.impl.ScrollBoundaryDeciderAdapter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean loading;
    private ScrollBoundaryDeciderAdapter decider = new ScrollBoundaryDeciderAdapter();
    private OnRefreshLoadMoreListener listener;
    private View content;
    private ClassicsFooter footer;
    private float downY;
    private int dragging; // 1 refresh, -1 load more, 0 none

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsFooter) {
                footer = (ClassicsFooter) child;
                ((LayoutParams) footer.getLayoutParams()).gravity = Gravity.BOTTOM;
                footer.setVisibility(GONE);
            } else if (content == null) {
                content = child;
            }
        }
    }

    @Override public RefreshLayout c(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
        return this;
    }

    @Override public RefreshLayout d(boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
        return this;
    }

    @Override public RefreshLayout e(boolean enabled) {
        return this;
    }

    @Override public RefreshLayout g(boolean enabled) {
        return this;
    }

    @Override public RefreshLayout a(ScrollBoundaryDeciderAdapter decider) {
        this.decider = decider;
        return this;
    }

    @Override public RefreshLayout a(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    @Override public RefreshLayout c() {
        loading = false;
        if (footer != null) {
            footer.setLoading(false);
            footer.setVisibility(GONE);
        }
        return this;
    }

    @Override public ViewGroup getLayout() {
        return this;
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || loading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && enableRefresh && decider.canRefresh(content)) {
                    dragging = 1;
                } else if (dy < -touchSlop && enableLoadMore && decider.canLoadMore(content)) {
                    dragging = -1;
                }
                return dragging != 0;
            default:
                return false;
        }
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        if (dragging == 0) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP && listener != null) {
            if (dragging == 1) {
                listener.onRefresh(this);
            } else {
                loading = true;
                if (footer != null) {
                    footer.setLoading(true);
                    footer.setVisibility(VISIBLE);
                }
                listener.onLoadMore(this);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = 0;
        }
        return true;
    }
}
