/*
 * Hands out one static cached view, detaching it from its current parent so the caller can add it
 * elsewhere. Once acquire has run, the detached flag makes later calls return null.
 */
package com.lorvidor.lazymelon.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ViewCache {

    private static View cachedView = null;
    private static boolean detached = false;
    private static Lock viewLock = new ReentrantLock();

    public static View acquire() {
        if (detached) {
            return null;
        } else {
            viewLock.lock();
            if (cachedView != null && cachedView.getParent() != null) {
                ((ViewGroup)cachedView.getParent()).removeView(cachedView); // remove from it's parent
            }
            detached = true;
            viewLock.unlock();
            return cachedView;
        }
    }

    /**
     * Clears only the cached view reference; the detached flag keeps its value.
     */
    public static void reset() {
        cachedView = null;
    }
}
