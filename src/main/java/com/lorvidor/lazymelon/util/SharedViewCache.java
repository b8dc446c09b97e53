/*
 * Hands out a single cached View, detaching it from its current parent so that the caller can
 * attach it elsewhere.
 */
package com.lorvidor.lazymelon.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SharedViewCache {

    private static View cachedView;
    private static boolean consumed; // 是否消费中
    private static Lock lock = new ReentrantLock();

    public static View acquire() {
        // Once consumed is set, acquire returns null; nothing in this class clears the flag, so
        // only the first call reaches the view.
        if (consumed) {
            return null;
        }

        lock.lock();

        // A View can have only one parent, and adding an attached view to another parent throws
        // IllegalStateException.
        if (cachedView != null && cachedView.getParent() != null) {
            ((ViewGroup) cachedView.getParent()).removeView(cachedView);
        }

        consumed = true;
        lock.unlock();

        return cachedView;
    }

    public static void release() {
        cachedView = null;
    }
}
