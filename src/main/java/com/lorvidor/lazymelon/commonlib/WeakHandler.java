/*
 * A Handler that forwards each message to a listener held only through a WeakReference. A queued
 * message therefore does not keep the listener reachable, and once the listener has been
 * collected, messages are dropped without notice.
 */
package com.lorvidor.lazymelon.commonlib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    WeakReference<WeakMessageListener> listenerRef;

    /**
     * The no-arg super() binds this handler to the calling thread's looper, and it throws if that
     * thread has none.
     */
    public WeakHandler(WeakMessageListener listener) {
        super();
        listenerRef = new WeakReference<WeakMessageListener>(listener);
    }

    public WeakHandler(Looper looper, WeakMessageListener listener) {
        super(looper);
        listenerRef = new WeakReference<WeakMessageListener>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        // Reading the reference once into a local keeps the listener from being cleared between
        // the null check and the call.
        WeakMessageListener listener = listenerRef.get();
        if (listener != null && msg != null) {
            listener.handleWeakMessage(msg);
        }
    }


    public interface WeakMessageListener {
        void handleWeakMessage(Message msg);
    }
}
