/*
 * A RecyclerView that neither intercepts nor consumes touch events, so it never scrolls by touch
 * and leaves gestures to its children and its parent.
 */
package com.zalretor.android.chocliz.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @description 移除滑动
 */
public class ChoclizRecyclerView extends RecyclerView {

    public ChoclizRecyclerView(Context context) {
        this(context, null);
    }

    public ChoclizRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChoclizRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning false lets child views keep receiving every touch, even during a drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }


}
