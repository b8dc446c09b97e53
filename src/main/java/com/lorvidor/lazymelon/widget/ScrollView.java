/*
 * Passes the platform scroll view's scroll-position changes on to one listener of its own
 * interface type, giving the new and old offsets for each change. The three constructors only
 * forward to the platform view.
 */
package com.lorvidor.lazymelon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ScrollView extends android.widget.ScrollView {
    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Holds at most one listener. Setting a new one replaces the old one, and null stops
     * notifications.
     */
    private OnScrollChangeListener scrollListener;

    public interface OnScrollChangeListener {
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The platform handling runs first, so the listener sees the view after its own scroll
        // bookkeeping.
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }
}
