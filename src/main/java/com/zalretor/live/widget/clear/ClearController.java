package com.zalretor.live.widget.clear;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zalretor.live.widget.clear.View.RelativeRootView;
import com.zalretor.live.widget.clear.listener.ClearListener;

/**
 * "Clear screen": a horizontal fling to the right slides the attached overlay off the screen,
 * a fling to the left brings it back.
 */
public class ClearController {

    private View clearView;
    private ClearListener listener;
    private boolean cleared;

    public ClearController(Context context, RelativeRootView root) {
        root.setGestureDetector(new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null || clearView == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                slide(dx > 0);
                return true;
            }
        }));
    }

    public void attachView(View view) {
        this.clearView = view;
    }

    public void setListener(ClearListener listener) {
        this.listener = listener;
    }

    private void slide(boolean right) {
        if (right == cleared) {
            return;
        }
        cleared = right;
        clearView.animate().translationX(right ? clearView.getWidth() : 0).setDuration(300).start();
        if (listener != null) {
            if (right) {
                listener.onSlideRight();
            } else {
                listener.onSlideLeft();
            }
        }
    }
}
