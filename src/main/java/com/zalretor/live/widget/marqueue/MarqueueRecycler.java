/*
 * Makes a RecyclerView scroll sideways by itself, like a marquee, and ignore all touches. start
 * sets the flags and posts a ScrollRunnable; each run scrolls 2 px and posts itself again every 10
 * ms while both flags stay set. stop clears running and removes the pending callback, which ends
 * the loop.
 */
package com.zalretor.live.widget.marqueue;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public class MarqueueRecycler extends RecyclerView {

    private boolean scrolling;

    private boolean running;

    /**
     * Holds the view only weakly, so a pending post never keeps a discarded view alive.
     */
    private ScrollRunnable scrollRunnable = new ScrollRunnable(this);

    public MarqueueRecycler(final Context context) {
        this(context, null);
    }

    public MarqueueRecycler(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stopping first removes any queued runnable, so calling start twice does not double the
     * scroll speed.
     */
    public void start() {
        if (running) {
            stop();
        }
        scrolling = true;
        running = true;
        postDelayed(scrollRunnable, 10);
    }

    public void stop() {
        running = false;
        removeCallbacks(scrollRunnable);
    }

    /**
     * Returning false here and in onTouchEvent means the list never consumes touches, and users
     * cannot drag it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }

    static class ScrollRunnable implements Runnable {
        private final WeakReference<MarqueueRecycler> recyclerRef;

        public ScrollRunnable(MarqueueRecycler result) {
            this.recyclerRef = new WeakReference<>(result);
        }

        @Override
        public void run() {
            MarqueueRecycler recycler = recyclerRef.get();
            if (recycler == null) return;

            if (recycler.running && recycler.scrolling) {
                // 2 px every 10 ms is about 200 px per second, less any delay in the message
                // queue.
                recycler.scrollBy(2, 0);
                recycler.postDelayed(recycler.scrollRunnable, 10);
            }
        }
    }
}
