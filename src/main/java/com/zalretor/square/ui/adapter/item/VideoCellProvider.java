/*
 * Gives access to an item's video cell view and lets a video state listener be registered.
 */
package com.zalretor.square.ui.adapter.item;

import com.zalretor.square.ui.adapter.VideoStateListener;

public interface VideoCellProvider {

  VideoCellView getVideoCellView();

  void setOnVideoStateChangeListener(VideoStateListener listener);
}
