/*
 * Plays short voice clips through a small pool of ijkplayer instances held by one lazily built
 * singleton. downloadAndPlay fetches a verified .amr file on an io thread, then on the UI thread
 * plays the local path or, if the download failed, the remote URL. startPlayback swaps in a fresh
 * player through rotatePlayer and prepares it, while the outgoing player is paused, reset and
 * returned to the idle queue on a background executor. Player events arrive through a
 * PlayerListener and go to the latest request's callback. currentUrl and cachedUrls let play()
 * turn away a request while a listed clip is still playing.
 */
package com.zalretor.live.voice.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;

import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.zalretor.android.lib.AppManger;
import com.zalretor.live.utils.FileDownloadCallback;
import com.zalretor.live.utils.LiveAudioFiles;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;
import tv.danmaku.ijk.media.uhplayer.IjkMediaPlayer;

public class AudioPlayer implements PlayCallback {

  /**
   * Caps idle plus recycling players when deciding whether to create one; the player in use is not
   * counted.
   */
  private static final int MAX_PLAYERS = 4;

  private IMediaPlayer player;

  private PlayerListener listener;

  private String currentUrl;

  private Disposable disposable;

  private static volatile AudioPlayer instance;

  /**
   * Resets outgoing players; release shuts it down and clears instance, so getInstance then builds
   * a new player with a new executor.
   */
  private ExecutorService executor = Executors.newScheduledThreadPool(MAX_PLAYERS);

  private Queue<IMediaPlayer> idlePlayers = new ArrayDeque<>();

  private Queue<IMediaPlayer> recyclingPlayers = new ArrayDeque<>();

  private PlayCallback callback;

  private final Object lock = new Object();

  /**
   * Paths or URLs started through play(); they match currentUrl because startPlayback stores the
   * same string.
   */
  private HashSet<String> cachedUrls = new HashSet<>();

  private Context context = AppManger.getInstance().getApp();

  private AudioPlayer() {

  }

  private IMediaPlayer createPlayer() {

    IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
    IjkMediaPlayer.native_setLogLevel(AppManger.getInstance().getM().isDebug() ? IjkMediaPlayer.IJK_LOG_DEBUG : IjkMediaPlayer.IJK_LOG_SILENT);

    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0L);
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0L);
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
    // With start-on-prepared off, playback begins only when onPrepared calls start().
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0L);
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48L);
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);
    //当一次连接结束后，是否尝试重新连接
    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 1L);

    // Every pooled player reports to this object through its own listener; the field keeps only
    // the newest one.
    listener = new PlayerListener(this);
    mediaPlayer.setOnCompletionListener(listener);
    mediaPlayer.setOnErrorListener(listener);
    mediaPlayer.setOnInfoListener(listener);
    mediaPlayer.setOnPreparedListener(listener);
    mediaPlayer.setOnBufferingUpdateListener(listener);
    mediaPlayer.setOnSeekCompleteListener(listener);
    mediaPlayer.setOnVideoSizeChangedListener(listener);
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setVolume(100, 100);
    mediaPlayer.setScreenOnWhilePlaying(true);
    return mediaPlayer;
  }

  /**
   * Double-checked locking on the volatile field; release sets it back to null.
   */
  public static AudioPlayer getInstance() {
    if (instance == null) {
      synchronized (AudioPlayer.class) {
        if (instance == null) {
          instance = new AudioPlayer();
        }
      }
    }

    return instance;
  }

  /**
   * Example: with empty queues the first call creates a player and takes it as current. The next
   * call creates another, parks the old current in recycling and takes the new one; the executor
   * then resets the old one into idle. A player is created while idle plus recycling stay under
   * MAX_PLAYERS, and also whenever idle is empty.
   */
  private void rotatePlayer() {
    try {
      if (hasSpareCapacity() || idlePlayers.isEmpty()) {
        IMediaPlayer newPlayer = createPlayer();
        returnPlayer(newPlayer);
      }

      synchronized (lock) {
        if (player != null) {
          this.recyclingPlayers.add(player);
        }
      }
      synchronized (lock) {
        this.player = idlePlayers.poll();
      }


      // The size check runs outside the lock; the task polls under it and returns if another task
      // already took the player.
      if (recyclingPlayers.size() > 0) {
        executor.execute(new Runnable() {
          @Override public void run() {
            IMediaPlayer old = null;
            synchronized (lock) {
              old = recyclingPlayers.poll();
            }
            if (old == null) {
              return;
            }
            old.pause();
            old.reset();
            returnPlayer(old);
          }
        });
      }
    } catch (Exception e) {

    }
  }

  private boolean hasSpareCapacity() {
    synchronized (lock) {
      return MAX_PLAYERS > idlePlayers.size() + recyclingPlayers.size();
    }
  }

  private void returnPlayer(IMediaPlayer player) {
    synchronized (lock) {
      this.idlePlayers.add(player);
    }
  }

  /**
   * disposable holds only the latest download subscription, so only that one is cancelled. The
   * current player is stopped on the UI thread after the pool is released and instance cleared.
   */
  public void release() {

    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }

    if (listener != null) {
      listener = null;
    }

    synchronized (lock) {
      for (IMediaPlayer p : idlePlayers) {
        p.release();
      }
      idlePlayers.clear();
      for (IMediaPlayer p : recyclingPlayers) {
        p.release();
      }
      recyclingPlayers.clear();
    }
    executor.shutdown();

    instance = null;

    UiThreadPool.getInstance().execute(new Runnable() {
      @Override public void run() {
        if (player != null) {
          player.stop();
          player.release();
          player = null;
        }
      }
    });
  }

  /**
   * Returns false without starting anything while the current clip is playing and listed;
   * otherwise downloads with caching on and returns true.
   */
  public boolean play(String url, String md5, PlayCallback playCallback) {

    if (isCurrentCached()) {
      return false;
    }

    downloadAndPlay(true, url, md5, playCallback);
    return true;
  }

  /**
   * When the download fails, onDownloadFailed receives the remote url, so that url is played as a stream
   * instead of a local file.
   */
  public void downloadAndPlay(final boolean cache, final String url, String md5, final PlayCallback playCallback) {
    V8Log.logError("LM", "--语音开始播放 url:" + url + "  MD5: " + md5);
    downloadVoice(url, md5, new FileDownloadCallback() {
      @Override public void onDownloaded(final String path) {
        UiThreadPool.getInstance().execute(new Runnable() {
          @Override public void run() {
            if (cache) {
              cachedUrls.add(path);
            }

            V8Log.logError("LM", "--语音下载成功 url:" + url + " filePath: " + path);
            startPlayback(path, playCallback);
          }
        });
      }

      @Override public void onDownloadFailed(final String remoteUrl, final Throwable e) {
        UiThreadPool.getInstance().execute(new Runnable() {
          @Override public void run() {
            if (cache) {
              cachedUrls.add(remoteUrl);
            }

            V8Log.logError("LM", "--语音下载失败 url:" + remoteUrl + " e: " + e.getMessage());
            startPlayback(remoteUrl, playCallback);
          }
        });

      }
    });
  }

  /**
   * Synchronized so currentUrl, callback and the rotated player are set together; the callback is
   * swapped before rotation so the new player's events reach this request.
   */
  private synchronized void startPlayback(String url, final PlayCallback playCallback) {
    try {
      currentUrl = url;
      callback = playCallback;
      rotatePlayer();
      if (player != null) {
        player.setDataSource(context, Uri.parse(url));
        // Preparation finishes asynchronously in onPrepared, which starts playback.
        player.prepareAsync();
        V8Log.logError("LM", "--语音开始播放 url:" + url);
      }
    } catch (IOException e) {
      // This path calls the caller's onError directly, so cachedUrls is left untouched here.
      if (playCallback != null) {
        playCallback.onError();
      }
      V8Log.logError("LM", "--语音播放出错 url:" + url);
      e.printStackTrace();
    }
  }

  /**
   * Observed on the main thread; each new subscription overwrites disposable.
   */
  private void downloadVoice(final String url, String md5, final FileDownloadCallback downloadCallback) {

    LiveAudioFiles.downloadVerifiedFile(url, md5, ".amr")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
      @Override public void onSubscribe(Disposable d) {
        disposable = d;
      }

      @Override public void onSuccess(String s) {
        handleFile(s);
      }

      public void handleFile(String s) {
        if (downloadCallback != null) {
          downloadCallback.onDownloaded(s);
        }
      }

      @Override public void onError(Throwable e) {
        if (downloadCallback != null) {
          downloadCallback.onDownloadFailed(url, e);
        }

        Log.e("LM", "--语音下载错误 url " + url + "  e: " + e.getMessage());
      }
    });
  }

  /**
   * Milliseconds from the current player, or 0 when none is set.
   */
  public long getPosition() {
    if (player != null) {
      return player.getCurrentPosition();
    }

    return 0;
  }

  /**
   * Releases only the current player, leaving pooled ones queued, and drops every entry so play()
   * accepts any URL.
   */
  public void reset() {
    if (player != null) {
      player.reset();
      player.release();
      player = null;
    }

    if (cachedUrls != null) {
      cachedUrls.clear();
    }
  }

  @Override public void onVideoSizeChanged(int width, int height) {
    if (callback != null) {
      callback.onVideoSizeChanged(width, height);
    }
  }

  @Override public void onBuffering() {
    if (callback != null) {
      callback.onBuffering();
    }
  }

  /**
   * Drops the entry for the current file so play() accepts a new request. The callback's result
   * is passed back, so only an error it leaves unhandled goes on to completion.
   */
  @Override public boolean onError() {
    boolean handled = false;
    if (callback != null) {
      handled = callback.onError();
    }

    removeCachedUrl();
    V8Log.logError("LM", "--语音播放出错 onError");
    return handled;
  }

  /**
   * Forwards first, then drops the entry so play() accepts the same clip again.
   */
  @Override public void onCompletion() {
    if (callback != null) {
      callback.onCompletion();
    }

    removeCachedUrl();
    V8Log.logError("LM", "--语音播放完成");
  }

  @Override public void onSeekComplete(long currentPosition) {
    if (callback != null) {
      callback.onSeekComplete(currentPosition);
    }
  }

  /**
   * Starts the player and reports onStart on the UI thread; a request callback's onStart comes
   * only from here.
   */
  @Override public void onPrepared() {
    UiThreadPool.getInstance().execute(new Runnable() {
      @Override public void run() {
        if (player != null) {
          player.start();
        }

        if (callback != null) {
          callback.onStart();
        }
      }
    });
  }

  /**
   * No listener in PlayerListeners calls this; starts are reported from onPrepared.
   */
  @Override public void onStart() {

  }

  public boolean isPlaying() {
    if (player != null) {
      return player.isPlaying();
    }

    return false;
  }

  /**
   * Pause and entry removal happen later on the UI thread, not before this returns.
   */
  public void pause() {
    UiThreadPool.getInstance().execute(new Runnable() {
      @Override public void run() {
        if (player != null) {
          player.pause();
        }
        removeCachedUrl();
      }
    });
  }

  private void removeCachedUrl() {
    if (cachedUrls != null && cachedUrls.contains(currentUrl)) {
      cachedUrls.remove(currentUrl);
    }
  }

  /**
   * True only while the current player plays and currentUrl is listed; clips started with cache
   * false are never listed.
   */
  public boolean isCurrentCached() {
    return isPlaying() && cachedUrls.contains(currentUrl);
  }
}
