package com.lorvidor.uhplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lorvidor.lazymelon.commonlib.WeakHandler;

import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;

/**
 * The feed's video view: a surface that a MediaPlayerController's player draws on. Setting a path
 * opens the player; start() plays at once when prepared, else as soon as it is; the listeners set
 * here hear the player's callbacks; a progress bar, when given, follows the position.
 */
public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback, WeakHandler.WeakMessageListener {
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;

    private final MediaPlayerController playerManager = new MediaPlayerController();
    private final SurfaceView surfaceView;
    private PlayerPreferences preferences;
    private SurfaceHolder surfaceHolder;
    private PlayerLifecycle surfaceListener;
    private ProgressUpdater progressUpdater;
    /** When set, the player is released with the surface (the page is paused). */
    private boolean playerRelease;
    private float volume = 1f;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public MediaPlayerController getPlayerManager() {
        return playerManager;
    }

    public void setVideoLayoutSize(int width, int height) {
        surfaceView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
    }

    public void setImmersive(boolean immersive) {
        setSystemUiVisibility(immersive ? SYSTEM_UI_FLAG_LAYOUT_STABLE : 0);
    }

    public void setProgressBar(ProgressBar progressBar) {
        progressUpdater = progressBar == null ? null
                : new ProgressUpdater(new WeakHandler(Looper.getMainLooper(), this), this, progressBar);
    }

    public void setSurfaceListener(PlayerLifecycle listener) {
        surfaceListener = listener;
    }

    public void setPlayerRelease(boolean release) {
        playerRelease = release;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    /** Opens the video; h265 asks the player to decode HEVC in hardware; vid names it in logs. */
    public void setVideoPath(String path, boolean h265, long vid) {
        if (preferences == null) {
            preferences = new PlayerPreferences(getContext());
        }
        preferences.setEnableH265(h265);
        playerManager.reset(getContext(), false, null, false);
        playerManager.open(getContext(), null, Uri.parse(path), preferences, DisplayTargets.of(surfaceHolder),
                this::onPlayerPrepared, null, this::onPlayerCompletion, this::onPlayerError,
                this::onPlayerInfo, this::onPlayerBufferingUpdate, null, null);
        requestLayout();
        invalidate();
    }

    /** Opens the video and plays it as soon as it is prepared. */
    public void playVideo(String path, boolean h265, long vid) {
        setVideoPath(path, h265, vid);
        start();
    }

    private void onPlayerPrepared(IMediaPlayer mp) {
        playerManager.setCurrentState(STATE_PREPARED);
        mp.setVolume(volume, volume);
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        if (playerManager.getTargetState() == STATE_PLAYING) {
            start();
        }
    }

    private void onPlayerCompletion(IMediaPlayer mp) {
        if (progressUpdater != null) {
            progressUpdater.stop();
        }
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
    }

    private boolean onPlayerError(IMediaPlayer mp, int what, int extra) {
        playerManager.setCurrentState(-1);
        playerManager.setTargetState(-1);
        return onErrorListener != null && onErrorListener.onError(mp, what, extra);
    }

    private boolean onPlayerInfo(IMediaPlayer mp, int what, int extra) {
        return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
    }

    private void onPlayerBufferingUpdate(IMediaPlayer mp, int percent) {
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }

    public void start() {
        playerManager.start();
        if (progressUpdater != null) {
            progressUpdater.start();
        }
    }

    public void pause() {
        playerManager.pause();
        if (progressUpdater != null) {
            progressUpdater.stop();
        }
    }

    public boolean isPlaying() {
        return playerManager.isPlaying();
    }

    public boolean isInPlaybackState() {
        return playerManager.isInPlaybackState();
    }

    public int getDuration() {
        return playerManager.getDuration();
    }

    public int getCurrentPosition() {
        return playerManager.getCurrentPosition();
    }

    /** The position the progress bar last showed, in milliseconds. */
    public long getProgressPosition() {
        return progressUpdater == null ? 0 : progressUpdater.currentPosition;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        playerManager.setVolume(volume);
    }

    public void releasePlayer() {
        if (progressUpdater != null) {
            progressUpdater.stop();
        }
        playerManager.release();
    }

    public void stopPlayback() {
        releasePlayer();
        playerManager.setTargetState(0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        playerManager.setDisplay(holder);
        if (surfaceListener != null) {
            surfaceListener.onSurfaceCreated();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        playerManager.setDisplay(null);
        if (playerRelease) {
            releasePlayer();
        }
        if (surfaceListener != null) {
            surfaceListener.onSurfaceDestroyed();
        }
    }

    /** The progress updater's tick: update again while playing. */
    @Override
    public void handleWeakMessage(Message msg) {
        if (msg.what == ProgressUpdater.KEY_MSG_WHAT && progressUpdater != null && isPlaying()) {
            progressUpdater.resume();
        }
    }

    /** Sets up the player's preferences before the first video is opened. */
    public void initPlayer() {
        if (preferences == null) {
            preferences = new PlayerPreferences(getContext());
        }
    }

    /** Opens a local video (software decoding); vid names it in logs. */
    public void setVideo(String path, long vid) {
        setVideoPath(path, false, vid);
    }
}
