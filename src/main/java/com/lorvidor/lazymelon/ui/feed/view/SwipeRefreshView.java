package com.lorvidor.lazymelon.ui.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The feed's pull-to-refresh container: its header follows the pull, and its listener is told to
 * refresh or to load more.
 */
public class SwipeRefreshView extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /** The header shown while pulling: the pull's progress (0 to 1), refreshing, hidden, reset. */
    public interface Header {
        void onPull(float progress);

        void onRefreshing();

        void onHide();

        void onReset();
    }

    public SwipeRefreshView(Context context) {
        super(context);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
