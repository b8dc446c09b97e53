/*
 * Contract for rows with audio playback: a key, a voice view, a numeric playback state, and stop,
 * attach and detach hooks, implemented by AudioItem and GroupChatItem.
 */
package com.zalretor.square.ui.adapter.item;

import android.view.View;

import com.zalretor.square.ui.adapter.controller.AudioGroupController;

import java.util.Map;

public interface SquareItem {

  String getUniqueKey();

  SquareItemListener getHolder();

  View getVoiceView();

  void stopPlayback();

  void onDetach();

  void onAttach();

  int getPosition();

  AudioGroupController getController();

  void setState(int state);

  int getState();

  void setDuration(int duration);

  Map<String, Object> getLogParams();
}
