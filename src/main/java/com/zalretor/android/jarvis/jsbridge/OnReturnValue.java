package com.zalretor.android.jarvis.jsbridge;

/**
 * Callback that receives the value returned by a call.
 */
public interface OnReturnValue<T> {

    /**
     * Receives the returned value
     *
     * @param retValue the return value
     */
    void onValue(T retValue);
}
