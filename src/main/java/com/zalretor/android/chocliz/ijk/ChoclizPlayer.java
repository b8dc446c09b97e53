/*
 * Wraps one reused ijkplayer instance, kept as a lazily built singleton, and reports its playback
 * results to an attached IChoclizMachine. The constructor registers a ChoclizTransition built with
 * this player for all seven player listener types. onError and onComplete move the machine to a
 * status and fire an event, and onPrepared fires only in status 8. Each event carries the Chocliz
 * last passed to loadBullet. Callers attach a machine, call loadBullet to prepare a local file
 * asynchronously, then call playBullet, since playback does not start on prepare. onDestroy
 * releases the native player and tells the singleton holder.
 */
package com.zalretor.android.chocliz.ijk;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.lorvidor.lazymelon.MainApplication;
import com.zalretor.android.chocliz.machine.IChoclizMachine;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.logging.Logger2;
import com.zalretor.android.logging.Singleton2;

import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;
import tv.danmaku.ijk.media.uhplayer.IjkMediaPlayer;

/**
 * 根据Chocliz 状态回调相关接口
 * Active control player for Chocliz
 */
public class ChoclizPlayer implements IChoclizPlayer {

  private static final Singleton2<ChoclizPlayer> singleton = new Singleton2<ChoclizPlayer>() {
    @Override protected ChoclizPlayer create() {
      return new ChoclizPlayer();
    }
  };

  /**
   * Read only by the constructor, before setMute can run on this instance, so the starting volume
   * is 100 on both channels; a later setMute changes only this field.
   */
  private boolean isMute;
  private Context context;

  //get latest IPlayer status
  private IChoclizMachine choclizMachine;
  /**
   * Created once in the constructor; after onDestroy nulls it, any playback call on this instance
   * throws NullPointerException.
   */
  private IMediaPlayer mediaPlayer;
  /**
   * Set by loadBullet and never cleared; every event sent to the machine carries it.
   */
  private Chocliz mCurrentChocliz;

  private ChoclizTransition transition;

  public static ChoclizPlayer get() {
    return singleton.get();
  }

  public void setMute(boolean isMute) {
    this.isMute = isMute;
  }

  private ChoclizPlayer() {
    context = MainApplication.getInstance();
    mediaPlayer = createPlayer();
    transition = new ChoclizTransition(ChoclizPlayer.this);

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
    if (choclizMachine != null) {
      choclizMachine = null;
    }

    if (transition != null) {
      transition = null;
    }

    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }

    // Runs after the native player has been stopped and released.
    singleton.destory();
  }

  public void attachStatusMachine(IChoclizMachine machine) {
    this.choclizMachine = machine;
  }

  public void loadBullet(@NonNull Chocliz status) throws Exception {
    // Returns the reused player to idle, which a new data source requires.
    mediaPlayer.reset();
    mediaPlayer.setDataSource(context, Uri.parse(status.localPath));
    // Returns at once; readiness arrives later through onPrepared.
    mediaPlayer.prepareAsync();

    // Assigned only after setDataSource succeeds, so a failed load leaves the previous item as
    // current.
    mCurrentChocliz = status;
  }

  public void playBullet(@NonNull Chocliz status) throws RuntimeException {
    // The status argument is not used; this starts whatever loadBullet last prepared.
    mediaPlayer.start();
  }

  public void unloadBullet() {
  }

  public void unloadBulletFroce() {
    // mCurrentChocliz is never cleared, so after the first load this resets the player on every
    // call.
    if (mCurrentChocliz != null) {
      mediaPlayer.reset();
    }
  }

  public void pauseBullet(@NonNull Chocliz status) throws RuntimeException {
    mediaPlayer.pause();
  }

  public int getCurrentPosition() {
    // The player's long position is narrowed to int.
    return (int) mediaPlayer.getCurrentPosition();
  }

  //============================= create ijkplayer =============================
  private IMediaPlayer createPlayer() {
    IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
    IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
    // mediacodec 0 keeps decoding in software rather than on the hardware codec.
    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
    // With start-on-prepared off, preparing does not begin playback; playBullet has to call start.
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
    // Without an attached machine the error is reported as not handled.
    if (choclizMachine == null) return false;

    // The move to status 6 comes before fireEvent, so the machine handles the event in its new
    // status.
    choclizMachine.transitionTo(6);
    choclizMachine.fireEvent(mCurrentChocliz);
    return true;
  }

  @Override public void onBuffer() {

  }

  @Override public void onComplete() {
    if (choclizMachine == null) return;

    // As with errors, the machine is moved to status 5 first and then receives the current item.
    choclizMachine.transitionTo(5);
    choclizMachine.fireEvent(mCurrentChocliz);
  }

  @Override public void onSeekComplete(long position) {

  }

  @Override public void onVideoSizeChanged(int width, int height) {

  }

  @Override public void onPrepared() {
    // A prepared result that arrives after the machine has left status 8 is only logged and
    // dropped.
    if (choclizMachine == null) return;

    // 只在状态 8 时才继续分发 prepared 事件
    if (choclizMachine.getCurrentStatus() != 8) {
      Logger2.error("ignore error status !");
      return;
    }

    // Reached only in status 8; the machine keeps its status and just receives the current item.
    choclizMachine.fireEvent(mCurrentChocliz);
  }
}
