// Stand-in for ijkplayer's player core (uhplayer fork, not published; it decodes through native
// code that can't run here). It draws no picture and plays no sound: it prepares asynchronously,
// then plays by the clock, pausing, seeking and completing as a player would, and reports to the
// listeners on the main looper.
package tv.danmaku.ijk.media.uhplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.uhplayer.misc.IMediaDataSource;

abstract class ClockMediaPlayer implements IMediaPlayer {
    /** Used when the source tells nothing (no metadata readable): a short feed clip. */
    private static final long DEFAULT_DURATION_MS = 15000;
    /** Used when the source tells nothing: a portrait 9:16 video, the app's short-video format. */
    private static final int DEFAULT_WIDTH = 720;
    private static final int DEFAULT_HEIGHT = 1280;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;

    private String path;
    private Map<String, String> headers;
    private IMediaDataSource dataSource;
    /** Raised by reset/release so a probe still running reports nothing. */
    private int generation;
    private boolean prepared;
    private boolean playing;
    private boolean renderingReported;
    private long duration;
    private long position;
    private long startedAt;
    private float speed = 1f;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    @Override public void setDisplay(SurfaceHolder sh) {
    }

    @Override public void setSurface(Surface surface) {
    }

    @Override public synchronized void setDataSource(String path) {
        this.path = path;
    }

    @Override public void setDataSource(Context context, Uri uri) {
        setDataSource(uri.toString());
    }

    @Override public synchronized void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        setDataSource(uri.toString());
        this.headers = headers;
    }

    @Override public synchronized void setDataSource(IMediaDataSource mediaDataSource) {
        this.dataSource = mediaDataSource;
    }

    @Override public synchronized void prepareAsync() {
        final int gen = generation;
        final String source = path;
        final Map<String, String> sourceHeaders = headers;
        final IMediaDataSource data = dataSource;
        new Thread(() -> probe(gen, source, sourceHeaders, data), "uhplayer-prepare").start();
    }

    /** Reads what the source tells of its length and picture, then reports on the main looper. */
    private void probe(int gen, String source, Map<String, String> sourceHeaders, IMediaDataSource data) {
        long length = 0;
        int width = 0;
        int height = 0;
        boolean known = false;
        boolean missing = false;
        try {
            if (data != null) {
                missing = data.getSize() <= 0;
            } else if (TextUtils.isEmpty(source)) {
                missing = true;
            } else {
                Uri uri = Uri.parse(source);
                String scheme = uri.getScheme();
                boolean local = TextUtils.isEmpty(scheme) || "file".equalsIgnoreCase(scheme);
                String file = local && uri.getPath() != null ? uri.getPath() : source;
                missing = local && !new File(file).exists();
                if (!missing) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        if (local) {
                            retriever.setDataSource(file);
                        } else {
                            retriever.setDataSource(source, sourceHeaders != null ? sourceHeaders : new HashMap<>());
                        }
                        String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        if (d != null) {
                            length = Long.parseLong(d);
                            known = true;
                        }
                        if (w != null && h != null) {
                            width = Integer.parseInt(w);
                            height = Integer.parseInt(h);
                        }
                    } finally {
                        retriever.release();
                    }
                }
            }
        } catch (Exception e) {
            // nothing readable: the defaults below stand
        }
        if (!known) {
            length = DEFAULT_DURATION_MS;
            width = DEFAULT_WIDTH;
            height = DEFAULT_HEIGHT;
        }
        final boolean failed = missing;
        final long len = length;
        final int w = width;
        final int h = height;
        main.post(() -> onProbed(gen, failed, len, w, h));
    }

    private void onProbed(int gen, boolean failed, long length, int width, int height) {
        OnPreparedListener prepared;
        OnVideoSizeChangedListener sized;
        OnBufferingUpdateListener buffered;
        OnErrorListener error;
        synchronized (this) {
            if (gen != generation) {
                return;
            }
            if (!failed) {
                this.prepared = true;
                this.duration = length;
                this.position = 0;
            }
            prepared = onPreparedListener;
            sized = onVideoSizeChangedListener;
            buffered = onBufferingUpdateListener;
            error = onErrorListener;
        }
        if (failed) {
            if (error != null) {
                error.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            return;
        }
        if (sized != null && width > 0 && height > 0) {
            sized.onVideoSizeChanged(this, width, height, 1, 1);
        }
        if (buffered != null) {
            buffered.onBufferingUpdate(this, 100);
        }
        if (prepared != null) {
            prepared.onPrepared(this);
        }
    }

    @Override public void start() {
        boolean firstFrame;
        synchronized (this) {
            if (!prepared || playing) {
                return;
            }
            if (position >= duration) {
                position = 0;
            }
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            firstFrame = !renderingReported;
            renderingReported = true;
            main.removeCallbacks(completion);
            main.postDelayed(completion, remaining());
        }
        if (firstFrame) {
            main.post(() -> {
                OnInfoListener info = onInfoListener;
                if (info != null) {
                    info.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        }
    }

    @Override public synchronized void pause() {
        position = getCurrentPosition();
        playing = false;
        main.removeCallbacks(completion);
    }

    @Override public synchronized void stop() {
        pause();
        prepared = false;
    }

    @Override public void seekTo(long msec) {
        synchronized (this) {
            if (!prepared) {
                return;
            }
            position = Math.max(0, Math.min(msec, duration));
            if (playing) {
                startedAt = SystemClock.uptimeMillis();
                main.removeCallbacks(completion);
                main.postDelayed(completion, remaining());
            }
        }
        main.post(() -> {
            OnSeekCompleteListener seek = onSeekCompleteListener;
            if (seek != null) {
                seek.onSeekComplete(this);
            }
        });
    }

    private long remaining() {
        return (long) Math.ceil((duration - position) / speed);
    }

    /** Plays at {@code speed} times the normal rate from now on. */
    synchronized void setPlaybackSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        if (playing) {
            position = getCurrentPosition();
            startedAt = SystemClock.uptimeMillis();
            this.speed = speed;
            main.removeCallbacks(completion);
            main.postDelayed(completion, remaining());
        } else {
            this.speed = speed;
        }
    }

    private void complete() {
        OnCompletionListener done;
        synchronized (this) {
            if (!playing) {
                return;
            }
            playing = false;
            position = duration;
            done = onCompletionListener;
        }
        if (done != null) {
            done.onCompletion(this);
        }
    }

    @Override public synchronized boolean isPlaying() {
        return playing;
    }

    @Override public synchronized long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(duration, position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed));
    }

    @Override public synchronized long getDuration() {
        return prepared ? duration : 0;
    }

    @Override public synchronized void reset() {
        generation++;
        main.removeCallbacksAndMessages(null);
        prepared = false;
        playing = false;
        renderingReported = false;
        speed = 1f;
        duration = 0;
        position = 0;
        path = null;
        headers = null;
        dataSource = null;
    }

    @Override public synchronized void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override public void setAudioStreamType(int streamtype) {
    }

    @Override public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override public void setOnTimedTextListener(OnTimedTextListener listener) {
        // no subtitles in a clock-driven stand-in
    }
}
