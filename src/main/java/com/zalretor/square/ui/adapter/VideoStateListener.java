/*
 * Single-method callback that receives a video state as an int.
 */
package com.zalretor.square.ui.adapter;

public interface VideoStateListener {

    void onVideoStateChanged(int state);


}
