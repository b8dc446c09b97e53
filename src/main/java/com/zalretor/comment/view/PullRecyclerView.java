package com.zalretor.comment.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The reply page's list: pulled down from its top it stretches the zoom view above it (the page's
 * transparent top area) and moves the empty view and the input bar with it; let go past a third
 * of the zoom view's height, it tells the page to close, else the zoom view springs back.
 */
public class PullRecyclerView extends RecyclerView {
    public interface IScrollState {
        void scrollFinish();
    }

    private View zoomView;
    private View emptyView;
    private View inputView;
    private IScrollState scrollState;
    private int zoomHeight;
    private float downY = -1;

    public PullRecyclerView(Context context) {
        super(context);
    }

    public PullRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setInputView(View inputView) {
        this.inputView = inputView;
    }

    public void setIScrollState(IScrollState scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (zoomView == null) {
            return super.onTouchEvent(e);
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    if (canScrollVertically(-1)) {
                        break;
                    }
                    downY = e.getY();
                    zoomHeight = zoomView.getLayoutParams().height;
                }
                int pull = (int) (e.getY() - downY) / 2;
                if (pull > 0) {
                    setPull(pull);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downY >= 0) {
                    int pulled = (int) (e.getY() - downY) / 2;
                    downY = -1;
                    setPull(0);
                    if (pulled > zoomHeight / 3 && scrollState != null) {
                        scrollState.scrollFinish();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    private void setPull(int pull) {
        ViewGroup.LayoutParams params = zoomView.getLayoutParams();
        params.height = zoomHeight + pull;
        zoomView.setLayoutParams(params);
        if (emptyView != null) {
            emptyView.setTranslationY(pull);
        }
        if (inputView != null) {
            inputView.setTranslationY(pull);
        }
    }
}
