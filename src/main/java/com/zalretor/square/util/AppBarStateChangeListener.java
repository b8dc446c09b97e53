/*
 * Turns the app bar's vertical offset into one of three states for subclasses. An offset of 0
 * means fully expanded; an absolute offset at or past the total scroll range means collapsed.
 * Those two states are reported only when they are entered, while every offset in between is
 * reported each time, with a fraction running from 1 toward 0.
 */
package com.zalretor.square.util;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {EXPANDED, COLLAPSED, IDLE}
    private State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED, 1.0f);
            }
            state = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED, 0.0f);
            }
            state = State.COLLAPSED;
        } else {
            // Example: with a scroll range of 200 and an offset of -50, the fraction is 1 - 50/200
            // = 0.75.
            onStateChanged(appBarLayout, State.IDLE, 1 - (Math.abs(i) * 1.0f / appBarLayout.getTotalScrollRange()));
            state = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state, float offset);
}
