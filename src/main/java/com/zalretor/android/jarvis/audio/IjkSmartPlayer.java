package com.zalretor.android.jarvis.audio;

import android.content.Context;
import android.media.MediaPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The game's audio player behind PlayerSingleton: plays one file or URL at a time on the platform MediaPlayer and
 * reports through ijk's listener types. Volume runs from 0 to 100; start() reports the player's own start-of-play
 * info event (10973) once playing. A source that can't be opened is reported to the error listener.
 */
public class IjkSmartPlayer {
    /** The player's own info event: playing has started. */
    public static final int MEDIA_INFO_PLAY_START = 10973;

    private final Context context;
    private MediaPlayer player;
    private float volume = 100f;

    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    /** What the listeners are handed: this player seen as an IMediaPlayer. */
    private final IMediaPlayer self = new IMediaPlayer() {
        @Override
        public long getCurrentPosition() {
            return IjkSmartPlayer.this.getCurrentPosition();
        }
    };

    public IjkSmartPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * Opens the source on a new platform player, replacing any player still held.
     */
    public void setDataSource(String path) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (onPreparedListener != null) onPreparedListener.onPrepared(self);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) onCompletionListener.onCompletion(self);
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(self);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (onVideoSizeChangedListener != null) onVideoSizeChangedListener.onVideoSizeChanged(self, width, height, 1, 1);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(self, what, extra);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return onErrorListener != null && onErrorListener.onError(self, what, extra);
            }
        });
        try {
            player.setDataSource(path);
            applyVolume();
        } catch (Exception e) {
            reportError();
        }
    }

    /**
     * Prepares the source in the background; the prepared listener is told when it can start.
     */
    public void prepareForStart() {
        if (player == null) return;
        try {
            player.prepareAsync();
        } catch (Exception e) {
            reportError();
        }
    }

    public void start() {
        if (player == null) return;
        try {
            player.start();
            if (onInfoListener != null) onInfoListener.onInfo(self, MEDIA_INFO_PLAY_START, 0);
        } catch (IllegalStateException e) {
            reportError();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    public void stop() {
        if (player == null) return;
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
            // Not started yet: nothing to stop.
        }
    }

    public void seekTo(int position) {
        if (player == null) return;
        try {
            player.seekTo(position);
        } catch (IllegalStateException ignored) {
            // Not prepared yet: nothing to seek.
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getDuration() {
        try {
            return player == null ? 0 : player.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getCurrentPosition() {
        try {
            return player == null ? 0 : player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    private void applyVolume() {
        if (player != null) {
            float v = Math.max(0f, Math.min(1f, volume / 100f));
            player.setVolume(v, v);
        }
    }

    private void reportError() {
        release();
        if (onErrorListener != null) onErrorListener.onError(self, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }
}
