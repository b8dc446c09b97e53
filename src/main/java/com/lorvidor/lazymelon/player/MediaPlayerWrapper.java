/*
 * Wraps an IMediaPlayer (IjkMediaPlayer by default, AndroidMediaPlayer after
 * switchToAndroidPlayer) behind MediaController.MediaPlayerControl, and builds a fresh native
 * player on each prepare. It tracks the actual state and the target state. Calls made before
 * preparation store a seek position, a speed or the intent to play, and internalPreparedListener
 * applies them once the player is prepared. Each native callback goes through an internal listener
 * that updates state first and then forwards to the listener set by the owner. A source must be
 * set with setDataSource before prepare or start does anything, and reset releases both the native
 * player and the surfaces.
 */
package com.lorvidor.lazymelon.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.zalretor.android.lib.AppManger;

import java.io.IOException;

import tv.danmaku.ijk.media.uhplayer.AndroidMediaPlayer;
import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;
import tv.danmaku.ijk.media.uhplayer.IjkMediaPlayer;
import tv.danmaku.ijk.media.uhplayer.misc.IMediaDataSource;

/**
 * 实现接口 MediaPlayerControl
 * <p>
 * androidPlayer 为 true 时使用原生 MediaPlayer，否则使用 IjkMediaPlayer
 */
public class MediaPlayerWrapper implements MediaController.MediaPlayerControl {

    private static final String TAG = "com.lorvidor.lazymelon.d.c";

    // 播放状态
    private static final int STATE_ERROR = -1;
    /**
     * isInPlaybackState accepts PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED; the other states
     * block direct player calls.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Context context;

    /**
     * False selects IjkMediaPlayer. In this class only switchToAndroidPlayer changes it, setting
     * it to true for all later prepares.
     */
    private boolean androidPlayer;
    /**
     * Created by configurePlayer during prepare and set to null by releasePlayer.
     */
    private IMediaPlayer mediaPlayer;

    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    private int state = STATE_IDLE;//音频播放器状态
    /**
     * What the owner asked for. When preparation completes, PLAYING makes the wrapper call start.
     */
    private int targetState = STATE_IDLE;
    private Uri uri;

    /**
     * A seek stored until preparation finishes; 0 means none, so seekTo(0) before preparation has
     * no effect afterwards.
     */
    private int seekPosition = 0;
    /**
     * Stored and reapplied after preparation whenever it is not 1.
     */
    private float speed = 1.0f;

    /**
     * Cached in milliseconds after the first positive read; −1 means unknown, and prepare resets
     * it.
     */
    private long duration;//最大播放时长
    private int bufferPercent;
    private boolean retryOnError = false;//出错时切换原生播放器重试
    private boolean released = false;
    private boolean muted = false;
    private int sourceId;
    private String sourceName;
    private int sourceOffset;

    /**
     * Used by configurePlayer only when uri is null.
     */
    private IMediaDataSource dataSource;

    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener;

    /**
     * Forwards size changes to the owner's listener when one is set.
     */
    IMediaPlayer.OnVideoSizeChangedListener internalVideoSizeListener =
            new IMediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                               int sarNumerator, int sarDenominator) {
                    if (videoSizeListener != null) {
                        videoSizeListener.onVideoSizeChanged(mp, width, height,
                                sarNumerator, sarDenominator);
                    }
                }
            };

    private IMediaPlayer.OnSeekCompleteListener internalSeekListener =
            new IMediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(IMediaPlayer mp) {
                    if (seekCompleteListener != null) {
                        seekCompleteListener.onSeekComplete(mp);
                    }
                }
            };

    private IMediaPlayer.OnCompletionListener internalCompletionListener =
            new IMediaPlayer.OnCompletionListener() {
                public void onCompletion(IMediaPlayer mp) {
                    // COMPLETED still counts as a playback state, so a later start() restarts the
                    // existing player instead of preparing again.
                    state = STATE_PLAYBACK_COMPLETED;
                    targetState = STATE_PLAYBACK_COMPLETED;
                    if (completionListener != null) {
                        completionListener.onCompletion(mediaPlayer);
                    }
                }
            };

    private IMediaPlayer.OnErrorListener internalErrorListener =
            new IMediaPlayer.OnErrorListener() {
                public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
                    state = STATE_ERROR;
                    targetState = STATE_ERROR;
                    // The platform player is tried only when retryOnError is set, nothing has
                    // played yet (position ≤ 0) and the switch actually happens. Otherwise the
                    // owner's listener decides the return value, and with no listener the result
                    // is true.
                    boolean handle = retryOnError && mp.getCurrentPosition() <= 0 && switchToAndroidPlayer();
                    if (!handle && errorListener != null) {
                        return errorListener.onError(mp, framework_err, impl_err);
                    }
                    return true;
                }
            };

    private IMediaPlayer.OnBufferingUpdateListener internalBufferingListener =
            new IMediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    // Stored for getBufferPercentage.
                    bufferPercent = percent;
                    if (bufferingListener != null) {
                        bufferingListener.onBufferingUpdate(mp, percent);
                    }
                }
            };

    private IMediaPlayer.OnInfoListener internalInfoListener =
            new IMediaPlayer.OnInfoListener() {
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    if (infoListener != null) {
                        infoListener.onInfo(mp, what, extra);
                    }
                    // Returns true whatever the owner's listener returns.
                    return true;
                }
            };

    private IMediaPlayer.OnPreparedListener internalPreparedListener =
            new IMediaPlayer.OnPreparedListener() {
                public void onPrepared(IMediaPlayer mp) {
                    // Skips a prepared event that arrives after releasePlayer has set the player
                    // to null.
                    if (mediaPlayer == null) {
                        return;
                    }

                    // State is set before the owner is notified, so the owner's onPrepared already
                    // sees isInPlaybackState as true.
                    state = STATE_PREPARED;

                    if (preparedListener != null) {
                        preparedListener.onPrepared(mediaPlayer);
                    }

                    // Order: the owner is notified, then the pending seek is applied, then the
                    // speed, then start if the target is PLAYING. seekTo now seeks directly and
                    // clears seekPosition.
                    if (seekPosition != 0) {
                        seekTo(seekPosition);
                    }

                    if (speed != 1) {
                        setSpeed(speed);
                    }

                    if (targetState == STATE_PLAYING) {
                        start();
                    }
                }
            };

    /**
     * No native player exists yet; prepare creates one.
     */
    public MediaPlayerWrapper(Context context) {
        this.context = context;
        state = STATE_IDLE;
        targetState = STATE_IDLE;
        seekPosition = 0;
        speed = 1;
    }

    /**
     * 重置需要播放的 DataSource
     *
     * @param path
     */
    public void setDataSource(String path) {
        // The string is parsed into a Uri and passed on.
        setDataSource(Uri.parse(path));
    }

    /**
     * Only records the source. Nothing is loaded until prepare.
     */
    public void setDataSource(Uri path) {
        uri = path;
        sourceId = 842225234;
        sourceName = null;
        sourceOffset = 0;
    }

    /**
     * Creates the player type chosen by androidPlayer and attaches every internal listener. It
     * sets volume to 0 when muted and 100 otherwise, on the music stream, and keeps the screen on.
     * A uri takes precedence over dataSource, and surfaceHolder over surface.
     */
    private void configurePlayer() throws IOException {

        if (androidPlayer) {
            mediaPlayer = createAndroidPlayer();
        } else {
            mediaPlayer = createPlayer();
        }

        // 配置播放回调
        mediaPlayer.setOnPreparedListener(internalPreparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(internalVideoSizeListener);
        mediaPlayer.setOnCompletionListener(internalCompletionListener);
        mediaPlayer.setOnErrorListener(internalErrorListener);
        mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
        mediaPlayer.setOnInfoListener(internalInfoListener);
        mediaPlayer.setOnSeekCompleteListener(internalSeekListener);
        mediaPlayer.setVolume(muted ? 0 : 100, muted ? 0 : 100);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);

        // 资源初始化
        if (uri != null) {
            // Without a context, it falls back to the application from AppManger.
            if (context == null) {
                context = AppManger.getInstance().getApp();
            }
            Log.i("zj", " mMediaPlayer.setDataSource(mContext, mUri)");
            mediaPlayer.setDataSource(context, uri);
        } else if (dataSource != null) {
            mediaPlayer.setDataSource(dataSource);
        }

        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        } else if (surface != null) {
            mediaPlayer.setSurface(surface);
        }

    }

    /**
     * Returns false when already on the platform player, so the switch happens at most once.
     * Because the state is ERROR, start() prepares again, this time with AndroidMediaPlayer and a
     * PLAYING target.
     */
    public boolean switchToAndroidPlayer() {
        if (androidPlayer) {
            return false;
        }

        androidPlayer = true;
        start();
        return true;
    }

    private IMediaPlayer createPlayer() {
        return createIjkPlayer();
    }

    private IMediaPlayer createAndroidPlayer() {
        return new AndroidMediaPlayer();
    }

    /**
     * Does nothing without a uri or dataSource.
     */
    public void prepare() {
        if (uri == null && dataSource == null) {
            return;
        }

        // reset=false keeps the surfaces and targetState, so a PLAYING target set by
        // prepareAndStart survives the rebuild.
        releasePlayer(false);

        try {
            // Clears values that belonged to the previous native player.
            duration = -1;
            bufferPercent = 0;

            configurePlayer();

            // Asynchronous: the result arrives through internalPreparedListener or
            // internalErrorListener.
            mediaPlayer.prepareAsync();
            state = STATE_PREPARING;

        } catch (IOException ex) {
            // Data-source failures leave the state as ERROR and report MEDIA_ERROR_UNKNOWN with
            // extra 0 to the owner. Other runtime exceptions propagate to the caller.
            state = STATE_ERROR;
            targetState = STATE_ERROR;
            if (errorListener != null) {
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        } catch (IllegalArgumentException ex) {
            state = STATE_ERROR;
            targetState = STATE_ERROR;
            if (errorListener != null) {
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * The target is set before prepare so that the prepared callback starts playback.
     */
    public void prepareAndStart() {
        targetState = STATE_PLAYING;
        prepare();
    }

    @Override
    public void start() {
        // A prepared player starts directly. Otherwise a fresh prepare is begun and the target is
        // marked PLAYING for the prepared callback.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            state = STATE_PLAYING;
        } else {
            prepare();
            targetState = STATE_PLAYING;
        }
    }

    @Override
    public void pause() {
        // targetState becomes PAUSED even when nothing is playing, so a prepare still in flight
        // does not start on its own.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                state = STATE_PAUSED;
            }
            targetState = STATE_PAUSED;
        }
    }

    /**
     * The native player is kept but the state is IDLE. isInPlaybackState is then false, so the
     * next start() rebuilds through prepare.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            state = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    /**
     * Full release, including the surfaces and the target state.
     */
    public void reset() {
        releasePlayer(true);
    }

    /**
     * Resets and releases the native player. reset=true additionally drops the surfaces and clears
     * the target; reset=false keeps both.
     */
    public void releasePlayer(boolean reset) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

            if (reset) {
                surfaceHolder = null;
                surfaceTexture = null;
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
            }

            state = STATE_IDLE;
            if (reset) {
                targetState = STATE_IDLE;
            }
        }
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            // Only a positive length is cached; 0 or a negative value is read again on the next
            // call. Outside a playback state, the result is −1.
            if (duration > 0) {
                return (int) duration;
            }
            duration = mediaPlayer.getDuration();
            return (int) duration;
        }

        duration = -1;
        return (int) duration;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * pos is in milliseconds. Before preparation it is stored for internalPreparedListener.
     */
    @Override
    public void seekTo(int pos) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(pos);
            seekPosition = 0;
        } else {
            seekPosition = pos;
        }
    }

    public void setSpeed(float speed) {
        if (isInPlaybackState()) {
            // Only IjkMediaPlayer applies the speed. With the platform player, the value is just
            // stored.
            if (mediaPlayer instanceof IjkMediaPlayer) {
                ((IjkMediaPlayer) mediaPlayer).setSpeed(speed);
            }
            this.speed = speed;
        } else {
            this.speed = speed;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Returns 0 when there is no native player.
        if (mediaPlayer != null) {
            return bufferPercent;
        }
        return 0;
    }

    /**
     * Requires a native player and a state other than ERROR, IDLE or PREPARING.
     */
    public boolean isInPlaybackState() {
        return (mediaPlayer != null && state != STATE_ERROR
                && state != STATE_IDLE && state != STATE_PREPARING);
    }

    /**
     * These capability answers are constants; getAudioSessionId returns 0.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    public void setOnPreparedListener(
            IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(
            IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnVideoSizeChangedListener(
            IMediaPlayer.OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }

    public void setOnErrorListener(
            IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnBufferingUpdateListener(
            IMediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnSeekCompleteListener(
            IMediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public IMediaPlayer createIjkPlayer() {
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();

        // A static native call, so the log level applies to every IjkMediaPlayer in the process.
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);

        // set some options

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        // OpenSL ES output is turned off.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        // The player stays paused after preparing, which leaves the start to
        // internalPreparedListener when the target is PLAYING.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        // Makes seeks land on the requested position rather than on a nearby keyframe.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);

        return ijkMediaPlayer;
    }

}
