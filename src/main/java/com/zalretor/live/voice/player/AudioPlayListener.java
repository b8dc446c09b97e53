package com.zalretor.live.voice.player;

/**
 * A PlayCallback that ignores every event; listeners override the ones they need. An error is
 * reported as not handled unless onError is overridden.
 */
public abstract class AudioPlayListener implements PlayCallback {

  @Override public void onVideoSizeChanged(int width, int height) {
  }

  @Override public void onSeekComplete(long currentPosition) {
  }

  @Override public boolean onError() {
    return false;
  }

  @Override public void onBuffering() {
  }

  @Override public void onCompletion() {
  }

  @Override public void onStart() {
  }

  @Override public void onPrepared() {
  }
}
