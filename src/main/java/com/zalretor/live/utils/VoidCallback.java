/*
 * Callback interface that signals completion through one no-argument method with no result.
 */
package com.zalretor.live.utils;

public interface VoidCallback {

    void onComplete();

}
