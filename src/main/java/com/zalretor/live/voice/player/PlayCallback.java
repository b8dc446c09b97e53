package com.zalretor.live.voice.player;

/**
 * Events from the pooled players. The value returned by onError is passed back as the player's
 * error result.
 */
public interface PlayCallback {

  void onVideoSizeChanged(int width, int height);

  void onSeekComplete(long currentPosition);

  boolean onError();

  void onBuffering();

  void onCompletion();

  void onStart();

  void onPrepared();

}
