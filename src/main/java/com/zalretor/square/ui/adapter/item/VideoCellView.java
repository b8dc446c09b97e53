/*
 * Contract between a video list item and the playback controllers: it exposes the item key,
 * position, video view, per-cell and list-level controllers and stats params, plus the cover,
 * loading, error and reset view updates.
 */
package com.zalretor.square.ui.adapter.item;

import com.lorvidor.uhplayer.IjkVideoView;
import com.zalretor.square.ui.adapter.VideoStateListener;
import com.zalretor.square.ui.adapter.controller.VideoPlayController;
import com.zalretor.square.ui.adapter.controller.VideoListPlayController;

import java.util.Map;

public interface VideoCellView {

  String getUniqueKey();

  void showCover();

  void showLoading();

  void hideLoading();

  int getPosition();

  void reset();

  void hideError();

  IjkVideoView getVideoView();

  VideoPlayController getPlayController();

  VideoListPlayController getStateManager();

  Map<String, Object> buildStatsMap();

  void stopPlayback();

  void setOnVideoStateChangeListener(VideoStateListener listener);

  VideoStateListener getStateListener();
}
