package com.lorvidor.lazymelon.libs.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lorvidor.lazymelon.ui.feed.presenter.FeedPageView;

/**
 * The feed's vertical list of rows. While the hot-topic sheet shows, a touch on the list
 * dismisses the sheet instead of scrolling.
 */
public class FixFeedRecyclerView extends RecyclerView {
    private FeedPageView hotTopicPresenter;

    public FixFeedRecyclerView(Context context) {
        super(context);
    }

    public FixFeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixFeedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoHotTopicPresenter(FeedPageView hotTopicPresenter) {
        this.hotTopicPresenter = hotTopicPresenter;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (hotTopicPresenter != null && hotTopicPresenter.isShowing()) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                hotTopicPresenter.dismiss();
            }
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }
}
