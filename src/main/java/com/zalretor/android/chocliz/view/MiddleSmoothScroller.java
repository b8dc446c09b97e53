package com.zalretor.android.chocliz.view;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * A smooth scroller that stops with the target item in the middle of the list.
 */
public class MiddleSmoothScroller extends LinearSmoothScroller {

    public MiddleSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }
}
