package com.zalretor.android.chocliz.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Passes the feed pager's touches inside the bullet area to that area's view, and keeps the last
 * tap (place, down and up times) for the sensor report, which reads it once (shouldUpload).
 */
public class ChoclizTouchDelegate extends TouchDelegate {
    public static float lastTapX;
    public static float lastTapY;
    public static long lastDownTime;
    public static long lastUpTime;
    public static boolean shouldUpload;

    private final Rect bounds;
    private final ChoclizFragment fragment;
    private View targetView;

    public ChoclizTouchDelegate(Rect bounds, View delegateView, ChoclizFragment fragment) {
        super(bounds, delegateView);
        this.bounds = bounds;
        this.targetView = delegateView;
        this.fragment = fragment;
    }

    public void attachTargetView(View targetView) {
        this.targetView = targetView;
        targetView.getHitRect(bounds);
    }

    public void onClear() {
        targetView = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTapX = event.getX();
            lastTapY = event.getY();
            lastDownTime = event.getDownTime();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            lastUpTime = event.getEventTime();
            shouldUpload = true;
        }
        if (targetView == null || fragment == null || !fragment.isAdded()) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
