/*
 * Sets up the same ijkplayer as ChoclizPlayer but sends results straight to an IFakeCallback
 * instead of a state machine. Errors, completion and prepared each call the matching callback with
 * the last loaded Chocliz, with no status check. The instance comes from double-checked locking on
 * a volatile field. onDestroy clears that field after releasing the native player, so the next get
 * builds a new player.
 */
package com.zalretor.android.chocliz.ijk;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.lorvidor.lazymelon.MainApplication;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;

import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;
import tv.danmaku.ijk.media.uhplayer.IjkMediaPlayer;

/**
 * 根据播放器状态回调 {@link IFakeCallback}
 */
public class FakeChoclizPlayer implements IChoclizPlayer {

  /**
   * volatile so a thread that skips the lock still sees a fully constructed player.
   */
  private static volatile FakeChoclizPlayer instance;

  private boolean isMute;
  private Context context;

  //get latest IPlayer status
  private IFakeCallback fakeCallback;
  private IMediaPlayer mediaPlayer;
  private Chocliz mCurrentChocliz;

  private ChoclizTransition transition;

  public static FakeChoclizPlayer get() {
    if (instance == null) {
      synchronized (FakeChoclizPlayer.class) {
        // The second null test stops two threads that both passed the first test from each
        // building a player.
        if (instance == null) {
          instance = new FakeChoclizPlayer();
        }
      }
    }
    return instance;
  }

  public void setMute(boolean isMute) {
    this.isMute = isMute;
  }

  private FakeChoclizPlayer() {
    context = MainApplication.getInstance();
    mediaPlayer = createPlayer();
    transition = new ChoclizTransition(FakeChoclizPlayer.this);

    // 注册监听
    mediaPlayer.setOnCompletionListener(transition);
    mediaPlayer.setOnErrorListener(transition);
    mediaPlayer.setOnInfoListener(transition);
    mediaPlayer.setOnPreparedListener(transition);
    mediaPlayer.setOnBufferingUpdateListener(transition);
    mediaPlayer.setOnSeekCompleteListener(transition);
    mediaPlayer.setOnVideoSizeChangedListener(transition);

    // 默认非静音播放，这里音量非 0 开始播放
    mediaPlayer.setVolume(isMute ? 0.0f : 100f, isMute ? 0.0f : 100f);
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

    mediaPlayer.setScreenOnWhilePlaying(true);
  }

  //============================= IPlayer =============================

  public void onDestroy() {
    if (fakeCallback != null) {
      fakeCallback = null;
    }

    if (transition != null) {
      transition = null;
    }

    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }

    // A caller still holding the old instance now has one whose mediaPlayer is null.
    instance = null;
  }

  /**
   * Takes an IFakeCallback; a later call replaces the earlier one, and null silences all
   * callbacks.
   */
  public void attachStatusMachine(IFakeCallback fakeCallback) {
    this.fakeCallback = fakeCallback;
  }

  public void loadBullet(@NonNull Chocliz status) throws Exception {
    // Needed because the same player is reused for every load.
    mediaPlayer.reset();
    mediaPlayer.setDataSource(context, Uri.parse(status.localPath));
    mediaPlayer.prepareAsync();

    // Set only once setDataSource has succeeded, so a failed load leaves the previous item as
    // current.
    mCurrentChocliz = status;
  }

  public void playBullet(@NonNull Chocliz status) throws RuntimeException {
    // Ignores status and starts the item last prepared by loadBullet.
    mediaPlayer.start();
  }

  public void unloadBullet() {
  }

  public void unloadBulletFroce() {
    // The current item is never cleared, so once anything has loaded this always resets.
    if (mCurrentChocliz != null) {
      mediaPlayer.reset();
    }
  }

  public void pauseBullet(@NonNull Chocliz status) throws RuntimeException {
    mediaPlayer.pause();
  }

  /**
   * null until the first successful loadBullet.
   */
  public Chocliz getCurrentChocliz() {
    return mCurrentChocliz;
  }

  public int getCurrentPosition() {
    return (int) mediaPlayer.getCurrentPosition();
  }

  //============================= create ijkplayer =============================
  private IMediaPlayer createPlayer() {
    IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
    IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
    return ijkMediaPlayer;
  }

  //============================= ChoclizTransition IPlayer listener =============================

  @Override public void onPause() {

  }

  @Override public void onResume() {

  }

  @Override public void onPlay() {

  }

  @Override public boolean onError() {
    // false means no callback is attached to take the error.
    if (fakeCallback == null) return false;

    fakeCallback.onError(mCurrentChocliz);
    return true;
  }

  @Override public void onBuffer() {

  }

  @Override public void onComplete() {
    if (fakeCallback == null) return;

    fakeCallback.onPlayComplete(mCurrentChocliz);
  }

  @Override public void onSeekComplete(long position) {

  }

  @Override public void onVideoSizeChanged(int width, int height) {

  }

  @Override public void onPrepared() {
    // Unlike ChoclizPlayer, there is no status gate; every prepared event reaches the callback.
    if (fakeCallback == null) return;

    fakeCallback.onPrepared(mCurrentChocliz);
  }
}
