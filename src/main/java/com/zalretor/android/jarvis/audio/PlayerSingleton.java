/*
 * Wraps one IjkSmartPlayer shared by the whole app and drives it through play, pause, seek,
 * volume, stop and release, while adding up how long media actually played. Player callbacks go to
 * a PlayerSingletonListener, which caches the latest state and passes it on to whichever
 * PlayStateListener the last play call registered. Most calls return early while isReleased is
 * true. That flag turns false only when doPlayVideo resumes or sets a source, and true on release,
 * on error or on an empty URL. Each start stamps playStartTime, addPlayTime folds the elapsed span
 * into playDuration, and getPlayDuration reads that total and then resets it. Work runs inline on
 * the caller's thread; only the listener hand-off after play is posted to the main looper.
 */
package com.zalretor.android.jarvis.audio;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zalretor.android.lib.jarvis.MainApplication;

import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.math.RoundingMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerSingleton {

    private IjkSmartPlayer mPlayer;

    /**
     * Values for currentState. This class only stores them: PlayerSingletonListener writes PLAY on
     * play, and IDLE on error or completion.
     */
    public static final int AUDIO_STATE_IDLE = 100;
    public static final int AUDIO_STATE_PAUSE = 101;
    public static final int AUDIO_STATE_PLAY = 102;

    private int currentState = AUDIO_STATE_IDLE;

    private boolean mute;

    /**
     * Starts true, so calls made before the first play are ignored. Being volatile, a value
     * written by release on one thread is seen by readers on other threads.
     */
    private volatile boolean isReleased = true;

    private String currentUrl;

    /**
     * playStartTime is 0 when no span is being timed. playDuration sums played milliseconds, and
     * playCount keeps the last completion ratio.
     */
    private long playStartTime = 0;
    private double playDuration = 0;
    private long playCurrentDurarion = 0;
    private double playCount = 0;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private PlayerSingletonListener mPlayListener = new PlayerSingletonListener();

    private Disposable disposable;

    /**
     * Holder idiom: the JVM builds the instance on first access to PlayerInstanceHolder, once and
     * thread-safely.
     */
    public static PlayerSingleton getInstance() {
        return PlayerInstanceHolder.instance;
    }

    private PlayerSingleton() {
        mPlayer = new IjkSmartPlayer(MainApplication.getApp());

        mPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Buffering start maps to onBuffer. Buffering end and the player's own start event
                // both map to onPlay, and every info code returns true.
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mPlayListener.onBuffer();
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        mPlayListener.onPlay();
                        break;
                    // 播放器自定义的开始播放事件
                    case IjkSmartPlayer.MEDIA_INFO_PLAY_START:
                        mPlayListener.onPlay();
                        break;
                }
                return true;
            }
        });

        mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Reached after prepareForStart in doPlayVideo. Playback then starts on its own,
                // and start also stamps playStartTime.
                start(true);
            }
        });

        mPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
                mPlayListener.onVideoSizeChanged(width, height);
            }
        });

        mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Closing the timing span here counts the time played up to the end even when no
                // pause came first.
                mPlayListener.onComplete();
                addPlayTime();
            }
        });

        mPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                mPlayListener.onSeekComplete(iMediaPlayer.getCurrentPosition());
            }
        });

        mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                Log.e("player", "err = " + what + "   " + extra);
                // The listener's answer goes back to the player. release then marks the singleton
                // released, so a later play of the same URL sets the source again.
                boolean value = mPlayListener.onError();
                release();
                return value;
            }
        });


    }


    public void pause() {
        if (isReleased) return;
        // Captures the total duration once, then closes the current timing span before pausing.
        setPlayCurrentDurarion();
        addPlayTime();
        threadCompat(new Runnable() {
            @Override
            public void run() {
                mPlayer.pause();
            }
        });
    }

    private void setPlayCurrentDurarion() {
        // Only the first call stores the duration; release resets it to 0 so the next source can
        // store its own.
        if (playCurrentDurarion == 0) {
            playCurrentDurarion = getDuration();
        }
    }

    public void start() {
        start(false);
    }


    /**
     * Ignored once released. Otherwise it stamps the start time and notifies the listener before
     * starting the player.
     */
    private void start(final boolean isFirst) {
        if (isReleased) return;
        if (mPlayListener != null) {
            /**
             * 统计信息：播放开始时间
             */
            playStartTime = System.currentTimeMillis();
            mPlayListener.onPlay();
        }
        threadCompat(new Runnable() {
            @Override
            public void run() {
                mPlayer.start();
            }
        });
    }

    public void seekTo(final int i) {
        if (isReleased) return;
        threadCompat(new Runnable() {
            @Override
            public void run() {
                mPlayer.seekTo(i);
            }
        });
    }

    public void setVolume(final float volume) {
        if (isReleased) return;
        threadCompat(new Runnable() {
            @Override
            public void run() {
                mPlayer.setVolume(volume);
            }
        });
    }

    public void play(final String url, final PlayStateListener listener) {
        threadCompat(new Runnable() {
            @Override
            public void run() {
                // doPlayVideo is synchronized, so two play calls can't interleave their release,
                // setDataSource and prepare steps.
                doPlayVideo(url, listener);
            }
        });
    }

    public void mute(boolean mute) {
        this.mute = mute;
        // Goes through setVolume, so while released only the flag changes; doPlayVideo applies it
        // again on the next play.
        setVolume(mute ? 0f : 100f);
    }

    public void threadCompat(Runnable runable) {

        // Runs the task right away on the calling thread; no thread switch happens.
        runable.run();
    }


    private synchronized void doPlayVideo(final String url, final PlayStateListener listener) {
        // Example: playing "a" twice with no release in between resumes it. Playing "b", or "a"
        // after a release, releases the old source and loads the URL again.
        final boolean shouldReCreatePlayer = !isSameDataSource(url);

        // Stored even when the URL is empty, so the next isSameDataSource compares against it.
        this.currentUrl = url;

        if (shouldReCreatePlayer) {
            // The running span is closed before the old source is released, so its time still
            // counts.
            addPlayTime();
            mPlayer.release();
        }


        if (!shouldReCreatePlayer) {//相同的视频接着播放
            mPlayer.setVolume(mute ? 0f : 100f);
            mPlayer.start();
        } else if (TextUtils.isEmpty(url)) {
            // A null or empty URL that needs a new source ends here. The caller's listener gets
            // onError directly, and mPlayListener's current listener stays unchanged.
            isReleased = true;
            if (listener != null) listener.onError();
            return;
        } else {
            mPlayer.setDataSource(url);
            mPlayer.prepareForStart();
        }

        // Sets the mute volume for a freshly prepared source too.
        mPlayer.setVolume(mute ? 0f : 100f);
        isReleased = false;
        // Registering and replaying on the main thread. A new source clears the cached state,
        // while the same source replays the cached size and status so the new listener catches up.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayListener.setCurrentListener(listener);
                if (listener != null) {
                    /**
                     * 统计信息：播放开始时间
                     */
                    playStartTime = System.currentTimeMillis();
                    listener.onPlay();
                }
                if (shouldReCreatePlayer) {
                    mPlayListener.clearState(false);
                } else {
                    mPlayListener.loadPlayState();
                }
            }
        });

    }

    private boolean isSameDataSource(final String url) {
        // TextUtils.equals treats two nulls as equal, and a released player never counts as the
        // same source.
        return !isReleased && TextUtils.equals(this.currentUrl, url);
    }

    public void stop() {
        threadCompat(new Runnable() {
            @Override
            public void run() {
                // Doesn't check or change isReleased, so later calls still reach the player.
                mPlayer.stop();
            }
        });
    }

    public void release() {
        // Repeat calls do nothing. The flag is flipped before the player is released, so the
        // player's other calls are already blocked.
        if (isReleased == false) {
            isReleased = true;
            playCurrentDurarion = 0;
            playCount = 0;
            /**
             * 统计播放视频的播放时长
             */
            addPlayTime();
            threadCompat(new Runnable() {
                @Override
                public void run() {
                    try {
                        doRelease();
                    } catch (Exception e) {
                        // Errors raised while releasing are printed and swallowed, so release
                        // never throws.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 添加播放时长
     */
    public void addPlayTime() {
        // Example: a start at 10,000 ms and a pause at 12,500 ms add 2,500. Resetting the stamp to
        // 0 makes a second pause add nothing.
        if (playStartTime != 0) {
            playDuration += System.currentTimeMillis() - playStartTime;
            playStartTime = 0;
        }
    }

    private void doRelease() {
        isReleased = true;
        // Also drops the outside listener, so later player callbacks only update the cached state.
        mPlayer.release();
        mPlayListener.setCurrentListener(null);
    }

    public int getDuration() {
        if (isReleased) return 0;
        return mPlayer.getDuration();
    }

    public boolean isReleased() {
        return isReleased;
    }

    static class PlayerInstanceHolder {
        public static final PlayerSingleton instance = new PlayerSingleton();
    }

    /**
     * 获取视频播放的时长（秒），并清空播放数据
     */
    public double getPlayDuration() {
        addPlayTime();
        // Example: 12,345 ms becomes 12.345 s. The data is cleared, and rounding down to two
        // places returns 12.34.
        double dura = playDuration / 1000f;
        clearPlayData();
        BigDecimal bg = BigDecimal.valueOf(dura).setScale(2, RoundingMode.DOWN);
        return bg.doubleValue();
    }

    /**
     * 获取视频播放的完整度
     */
    public double getPlayCount(double playTime, double total) {
        // A total of 0 returns the previous ratio instead, which release resets to 0. Example: 1
        // of 3 gives 0.3333, which is truncated to 0.33.
        if (total != 0f) {
            playCount = playTime / total;
        }
        BigDecimal bg = BigDecimal.valueOf(playCount).setScale(2, RoundingMode.DOWN);
        return bg.doubleValue();
    }

    /**
     * 清空播放数据
     */
    public void clearPlayData() {
        // Leaves playCount untouched; only release resets it.
        playStartTime = 0;
        playDuration = 0;
    }

    public boolean isPlaying() {
        if (isReleased) {
            return false;
        } else {
            return mPlayer.isPlaying();
        }
    }

    public int getCurrentPosition() {
        if (isReleased) return 0;
        return mPlayer.getCurrentPosition();
    }

    /**
     * 获取当前视频状态
     */
    public int getCurrentState() {
        return currentState;
    }

    /**
     * 设置当前视频状态
     * AUDIO_STATE_IDLE / AUDIO_STATE_PAUSE / AUDIO_STATE_PLAY
     *
     * @param currentState
     */
    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }
}
