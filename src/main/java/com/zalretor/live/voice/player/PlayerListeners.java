/*
 * Builds one listener class by stacking abstract classes, each adding one IMediaPlayer listener
 * interface and forwarding its event to a shared PlayCallback. InfoListener, at the bottom of the
 * chain, implements all seven interfaces, so one subclass instance can be registered for every
 * event.
 */
package com.zalretor.live.voice.player;

import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;

public class PlayerListeners {

  public static abstract class BasePlayerListener implements IMediaPlayer.OnPreparedListener {

    /**
     * Every handler dereferences this without a null check, so the constructor argument must not
     * be null.
     */
    public final PlayCallback callback;

    public BasePlayerListener(PlayCallback callback) {
      this.callback = callback;
    }

    @Override public void onPrepared(IMediaPlayer mp) {
      callback.onPrepared();
    }
  }

  public static abstract class CompletionListener extends BasePlayerListener
      implements IMediaPlayer.OnCompletionListener {

    public CompletionListener(PlayCallback callback) {
      super(callback);
    }

    @Override public void onCompletion(IMediaPlayer mp) {
      callback.onCompletion();
    }
  }

  public static abstract class BufferingListener extends CompletionListener
      implements
      IMediaPlayer.OnBufferingUpdateListener {

    public BufferingListener(PlayCallback callback) {
      super(callback);
    }

    @Override public void onBufferingUpdate(IMediaPlayer mp, int percent) {
      callback.onBuffering();
    }
  }

  public static abstract class SeekListener extends BufferingListener
      implements
      IMediaPlayer.OnSeekCompleteListener {

    public SeekListener(PlayCallback callback) {
      super(callback);
    }

    @Override public void onSeekComplete(IMediaPlayer mp) {
      // Passes the player's position after the seek.
      callback.onSeekComplete(mp.getCurrentPosition());
    }
  }

  /**
   * Video size listener
   */
  public static abstract class VideoSizeListener extends SeekListener
      implements
      IMediaPlayer.OnVideoSizeChangedListener {

    public VideoSizeListener(PlayCallback callback) {
      super(callback);
    }

    /**
     * Only width and height are forwarded; the sample aspect ratio values are dropped.
     */
    @Override public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num,
                                             int sar_den) {
      callback.onVideoSizeChanged(width, height);
    }
  }

  public static abstract class ErrorListener extends VideoSizeListener
      implements
      IMediaPlayer.OnErrorListener {

    public ErrorListener(PlayCallback callback) {
      super(callback);
    }

    /**
     * The callback's result becomes the player's error result; what and extra are not passed on.
     */
    @Override public boolean onError(IMediaPlayer mp, int what, int extra) {
      return callback.onError();
    }
  }

  public static abstract class InfoListener extends ErrorListener
      implements
      IMediaPlayer.OnInfoListener {

    public InfoListener(PlayCallback callback) {
      super(callback);
    }

    /**
     * Only MEDIA_INFO_BUFFERING_START is forwarded, as onBuffering, which onBufferingUpdate also
     * calls; true is returned for every code.
     */
    @Override public boolean onInfo(IMediaPlayer mp, int what, int extra) {

      switch (what) {
        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
          callback.onBuffering();
          break;
        default:
          break;
      }

      return true;
    }
  }
}
