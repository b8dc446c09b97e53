// Stand-in for jude SwipeBackHelper (com.jude.swipbackhelper, not served here): one activity's
// swipe-back page. A drag that starts within the edge moves the window's content with the finger;
// let go past a third of the width, it closes the activity, else the content slides back.
package com.jude.swipbackhelper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackPage {
    private final Activity activity;
    private int edge;
    private d listener;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
        this.edge = (int) (20 * activity.getResources().getDisplayMetrics().density);
    }

    /** The edge width in pixels within which a drag may start. */
    public SwipeBackPage a(int edgeSize) {
        this.edge = edgeSize;
        return this;
    }

    public SwipeBackPage a(d listener) {
        this.listener = listener;
        return this;
    }

    void attach() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.getChildCount() == 0 || decor.getChildAt(0) instanceof SwipeLayout) {
            return;
        }
        View content = decor.getChildAt(0);
        decor.removeView(content);
        SwipeLayout layout = new SwipeLayout(content);
        decor.addView(layout, 0);
    }

    private class SwipeLayout extends FrameLayout {
        private final View content;
        private final int touchSlop;
        private boolean fromEdge;
        private float downX;

        SwipeLayout(View content) {
            super(content.getContext());
            this.content = content;
            this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            addView(content);
        }

        @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                fromEdge = downX <= edge;
                if (fromEdge && listener != null) {
                    listener.onEdgeTouch();
                }
                return false;
            }
            return fromEdge && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() - downX > touchSlop;
        }

        @Override public boolean onTouchEvent(MotionEvent ev) {
            if (!fromEdge) {
                return false;
            }
            float dx = Math.max(0, ev.getX() - downX);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(dx);
                    if (listener != null) {
                        listener.onScroll(getWidth() > 0 ? dx / getWidth() : 0, (int) dx, 0);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    fromEdge = false;
                    if (dx > getWidth() / 3f) {
                        if (listener != null) {
                            listener.onScrollToClose();
                        }
                        activity.finish();
                    } else {
                        content.setTranslationX(0);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    fromEdge = false;
                    content.setTranslationX(0);
                    return true;
                default:
                    return true;
            }
        }
    }
}
