package com.lorvidor.lazymelon.utilView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lorvidor.lazymelon.jsbridge.JsBridgeWebView;

/**
 * The app's web view: a swipe to the right across it asks the page's owner to close the page
 * (TouchListener.finishPage).
 */
public class TouchWebview extends JsBridgeWebView {
    private static final int SWIPE_DISTANCE = 200;

    private TouchListener touchListener;
    private float downX;
    private float downY;

    public TouchWebview(Context context) {
        super(context);
    }

    public TouchWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouch(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (touchListener != null && dx > SWIPE_DISTANCE && dx > 2 * Math.abs(event.getY() - downY)) {
                    touchListener.finishPage();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface TouchListener {
        void finishPage();
    }
}
