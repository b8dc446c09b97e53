/*
 * Callback contract that reports the start, success and failure of a load.
 */
package com.zalretor.vc.callback;

public interface StateListener {

    void onLoadStart();

    void onLoadSuccess();

    void onLoadFail();
}
