/*
 * Wraps one IMediaPlayer so that opening, display binding, start, pause, volume, seek, reset and
 * release all run as tasks on a single-thread executor. The executor is taken round-robin from a
 * static pool of eight that every controller shares, so one controller's tasks run in the order
 * they were submitted. Opening builds either an AndroidMediaPlayer or an IjkMediaPlayer configured
 * from PlayerPreferences, attaches the caller's listeners and data source, binds the display and
 * calls prepareAsync. currentState and targetState hold the codes listed below. The state getters
 * run on the caller's thread and take the instance lock, which the worker's release and reset also
 * hold.
 */
package com.lorvidor.uhplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import tv.danmaku.ijk.media.uhplayer.AndroidMediaPlayer;
import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;
import tv.danmaku.ijk.media.uhplayer.IjkMediaPlayer;
import tv.danmaku.ijk.media.uhplayer.TextureMediaPlayer;

public class MediaPlayerController {
    private static final String LOG_TAG = "f";
    /** 线程池大小 */
    private static int POOL_SIZE = 8;

    /** 静态线程池，所有播放器共享，8 条独立 worker 线程（每条保证串行） */
    private static ExecutorService[] executorPool = new ExecutorService[POOL_SIZE];
    static {
        // Each executor owns one thread, so tasks from every controller sharing it run one at a
        // time, and a slow task (such as a blocking setDataSource) delays the others queued on
        // that executor.
        for (int i = 0; i < POOL_SIZE; i++) {
            executorPool[i] = Executors.newSingleThreadExecutor();
        }
    }
    /**
     * Read and advanced only inside nextExecutor, whose class-level lock keeps concurrent
     * constructors from taking the same index.
     */
    private static int poolIndex = 0;

    /** 从线程池中获取下一个 executor（轮询分配） */
    public static synchronized ExecutorService nextExecutor() {
        // With eight executors, the first controller gets index 0 and the ninth gets 8 % 8 = 0, so
        // it shares a worker thread with the first.
        return executorPool[poolIndex++ % POOL_SIZE];
    }

    private int retryCount = 0;
    private long startTimeMillis = 0;

    private IMediaPlayer player;
    /**
     * Set to false on construction and again just before prepareAsync, and set to true as the
     * first step of release and reset. Queued tasks and getters check it so they leave a torn-down
     * player alone.
     */
    private AtomicReference<Boolean> released = new AtomicReference<>();
    // 状态值：-1 出错，0 空闲，1 准备中，3 播放中，4 已暂停
    private int currentState = 0;
    /**
     * Records the last requested state even when the request could not be applied yet. start sets
     * 3 and pause sets 4 whatever the current state is, and the value is readable through
     * getTargetState.
     */
    private int targetState = 0;

    /** 本播放器专用的 executor（从池中分配，全生命周期不变） */
    private ExecutorService worker;

    public MediaPlayerController() {
        released.set(false);
        // Fixed for the controller's whole life, so every task it submits runs after the ones
        // submitted before it.
        this.worker = nextExecutor();
    }

    public boolean isReleased() {
        // The field is assigned at declaration, so in practice this reports true only once a
        // release or reset has begun, or if the player has not been reopened since.
        return released == null || released.get();
    }

    private void submitTask(Runnable task) {
        // The Future that submit returns is discarded, so an exception thrown inside a task is
        // kept in that Future and not rethrown to the caller.
        worker.submit(task);
    }

    public void setDisplay(final SurfaceHolder surfaceHolder) {
        // Runs after any open that was queued earlier. If nothing has been opened yet, the task
        // finds no player and does nothing.
        submitTask(() -> applyDisplay(surfaceHolder));
    }

    private void applyDisplay(SurfaceHolder surfaceHolder) {
        if (player != null) {
            player.setDisplay(surfaceHolder);
        }
    }

    /**
     * Read directly on the caller's thread without queueing, so it is null before open's task has
     * run and after release or reset has finished.
     */
    public IMediaPlayer getPlayer() {
        return player;
    }

    private void releaseOnWorker() {
        releaseInternal();
    }

    public void release() {
        // Returns at once, and the player is torn down later on the worker thread, after any tasks
        // already queued.
        submitTask(this::releaseOnWorker);
    }

    /**
     * Synchronized so that isPlaying, getDuration and getCurrentPosition cannot call into the
     * player while it is being stopped. released is set first so that tasks queued later skip the
     * player. Any exception is printed, and the finally block still returns both states to 0.
     */
    private synchronized void releaseInternal() {
        released.set(true);
        try {
            if (player != null) {
                player.setSurface(null);
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            currentState = 0;
            targetState = 0;
        }
    }

    public void open(Context context, Map<String, String> headers, Uri uri, PlayerPreferences preferences,
                     DisplayTargets.DisplayTarget displayTarget,
                     IMediaPlayer.OnPreparedListener onPreparedListener,
                     IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener,
                     IMediaPlayer.OnCompletionListener onCompletionListener,
                     IMediaPlayer.OnErrorListener onErrorListener,
                     IMediaPlayer.OnInfoListener onInfoListener,
                     IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener,
                     IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener,
                     IMediaPlayer.OnTimedTextListener onTimedTextListener) {
        // The arguments are captured, and the player is built later on this controller's worker
        // thread. The listeners are attached as given.
        submitTask(() -> openNow(context, headers, uri, preferences, displayTarget, onPreparedListener, onVideoSizeChangedListener, onCompletionListener, onErrorListener, onInfoListener, onBufferingUpdateListener, onSeekCompleteListener, onTimedTextListener));
    }

    private void openNow(Context context, Map<String, String> headers, Uri uri, PlayerPreferences preferences,
                     DisplayTargets.DisplayTarget displayTarget,
                     IMediaPlayer.OnPreparedListener onPreparedListener,
                     IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener,
                     IMediaPlayer.OnCompletionListener onCompletionListener,
                     IMediaPlayer.OnErrorListener onErrorListener,
                     IMediaPlayer.OnInfoListener onInfoListener,
                     IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener,
                     IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener,
                     IMediaPlayer.OnTimedTextListener onTimedTextListener) {
        openSource(context, headers, uri, preferences, displayTarget, onPreparedListener, onVideoSizeChangedListener, onCompletionListener, onErrorListener, onInfoListener, onBufferingUpdateListener, onSeekCompleteListener, onTimedTextListener);
    }

    private void openSource(Context ctx,  Map<String, String> headers, Uri uri, PlayerPreferences preferences,
                    DisplayTargets.DisplayTarget displayTarget,
                    IMediaPlayer.OnPreparedListener onPreparedListener,
                    IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener,
                    IMediaPlayer.OnCompletionListener onCompletionListener,
                    IMediaPlayer.OnErrorListener onErrorListener,
                    IMediaPlayer.OnInfoListener onInfoListener,
                    IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener,
                    IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener,
                    IMediaPlayer.OnTimedTextListener onTimedTextListener) {
        try {
            // For the Ijk type with a null uri, createPlayer leaves the player null (or wraps
            // null). The next line then throws a NullPointerException, which the RuntimeException
            // branch reports through onErrorListener.
            player = createPlayer(preferences.getPlayerType(), uri, preferences);
            player.setOnPreparedListener(onPreparedListener);
            player.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
            player.setOnCompletionListener(onCompletionListener);
            player.setOnErrorListener(onErrorListener);
            player.setOnInfoListener(onInfoListener);
            player.setOnBufferingUpdateListener(onBufferingUpdateListener);
            player.setOnSeekCompleteListener(onSeekCompleteListener);
            player.setOnTimedTextListener(onTimedTextListener);
            retryCount = 0;
            String scheme = uri.getScheme();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && preferences.isMediaDataSourceEnabled()
                    && (TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file"))) {
                com.lorvidor.uhplayer.FileMediaDataSource datasource = new FileMediaDataSource(new File(TextUtils.isEmpty(scheme) ? uri.toString() : uri.getPath()));
                player.setDataSource(datasource);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                player.setDataSource(ctx, uri, headers);
            } else {
                player.setDataSource(uri.toString());
            }

            // The display is bound before prepareAsync, so the player has its output target before
            // preparation begins.
            bindDisplay(player, displayTarget);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            startTimeMillis = System.currentTimeMillis();
            // Clears the flag that an earlier reset or release set, so later tasks and getters act
            // on this new player again.
            released.set(false);
            // Returns at once. Readiness is reported only through onPreparedListener, and the
            // state stays 1 until setCurrentState moves it on, because start and pause need more
            // than 1.
            player.prepareAsync();
            // we don't set the target state here either, but preserve the
            // target state that was there before.
            currentState = 1;
        } catch (IOException ex) {
            Log.w(LOG_TAG, "Unable to open content: " + uri, ex);
            currentState = -1;
            targetState = -1;
            onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (RuntimeException ex) {
            Log.w(LOG_TAG, "Unable to open content: " + uri, ex);
            currentState = -1;
            targetState = -1;
            onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
    }

    /**
     * A type of 1 builds the platform player. Type 0 and any other value fall through to the
     * default branch, so with an unparsable preference (returned as 0) or a value such as 7 you
     * get an IjkMediaPlayer.
     */
    private IMediaPlayer createPlayer(int playerType, Uri uri, PlayerPreferences preferences) {
        IMediaPlayer mediaPlayer = null;

        switch (playerType) {
            case PlayerPreferences.PV_PLAYER__Android_Mediaplayer:
                AndroidMediaPlayer androidMediaPlayer = new AndroidMediaPlayer();
                mediaPlayer = androidMediaPlayer;
                break;
            case PlayerPreferences.PV_PLAYER__IjkMediaPlayer:
            default:
                // With a null uri no player is created, and mediaPlayer stays null through to the
                // return.
                if (uri != null) {
                    IjkMediaPlayer ijkMediaPlayer = null;
                    ijkMediaPlayer = new IjkMediaPlayer();
                    mediaPlayer = ijkMediaPlayer;
                    IjkMediaPlayer.native_setLogLevel(8);
                    // The hevc option is only set while mediacodec is on. Auto-rotate and
                    // resolution-change are always written as an explicit 0 or 1 so nothing
                    // depends on the player's defaults.
                    if (preferences.isUsingMediaCodec()) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);

                        if (preferences.isEnableH265()) {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
                        }

                        if (preferences.isUsingMediaCodecAutoRotate()) {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
                        } else {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
                        }

                        if (preferences.isMediaCodecHandleResolutionChange()) {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
                        } else {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
                        }
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                    }

                    if (preferences.isUsingOpenSlEs()) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
                    }

                    String pixelFormat = preferences.getPixelFormat();
                    // An empty preference selects the SDL_FCC_RV32 overlay format. Any other
                    // string is passed to the player as-is.
                    if (TextUtils.isEmpty(pixelFormat)) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                    } else {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", pixelFormat);
                    }
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                    // A value of 0 keeps preparation from starting playback by itself, so playback
                    // begins only through start.
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
                }

                break;
        }

        // Applies to either player type, and also wraps a null player when none was created.
        if (preferences.isDetachedSurfaceTextureEnabled()) {
            mediaPlayer = new TextureMediaPlayer(mediaPlayer);
        }

        return mediaPlayer;
    }

    /**
     * Returns false for a null player or a null target; a null target also clears the player's
     * display. Otherwise the result is whatever the target's bindPlayer reports.
     */
    private boolean bindDisplay(IMediaPlayer player, DisplayTargets.DisplayTarget displayTarget) {
        if (player == null) {
            return false;
        }
        if (displayTarget == null) {
            player.setDisplay(null);
            return false;
        }
        return displayTarget.bindPlayer(player);
    }

    public void reset(Context context, boolean realReset, Uri uri, boolean abandonFocus) {
        // Audio focus is given up at once on the caller's thread, before the player reset is
        // queued. A failure is only printed and does not stop the reset.
        if (abandonFocus) {
            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.abandonAudioFocus(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        submitTask(() -> resetOnWorker(context, realReset, uri));
    }

    private void resetOnWorker(Context context, boolean realReset, Uri uri) {
        resetPlayer(context, realReset, uri);
    }

    /**
     * Differs from releaseInternal by calling reset instead of stop. targetState is cleared only
     * when realReset is true, so a soft reset keeps a pending start or pause request.
     */
    private synchronized void resetPlayer(Context context, boolean realReset, Uri uri) {
        released.set(true);
        try {
            if (player != null) {
                player.setSurface(null);
                player.reset();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            currentState = 0;
            if (realReset) {
                targetState = 0;
            }
        }
    }

    public synchronized boolean isPlaying() {
        // The checks are ordered so that player.isPlaying is only reached for a player that is
        // non-null, ready and not released.
        return isInPlaybackState() && player != null && !released.get() && player.isPlaying();
    }

    public void start() {
        submitTask(this::startOnWorker);
    }

    private void startOnWorker() {
        startPlayer();
    }

    /**
     * When the player is not ready only targetState changes. Exceptions from start are swallowed,
     * and targetState is still set to 3. released is not checked here.
     */
    private void startPlayer() {
        if (isInPlaybackState()) {
            try {
                if (player != null) {
                    player.start();
                    currentState = 3;
                }
            } catch (Exception e) {
                // ignored
            }
        }
        targetState = 3;
    }

    public boolean isInPlaybackState() {
        // True only when currentState is some value other than -1, 0 or 1, such as 3, 4 or a value
        // set through setCurrentState. It is read without the lock from both the worker and caller
        // threads.
        return (player != null &&
                currentState != -1 &&
                currentState != 0 &&
                currentState != 1);
    }

    private void setVolumeOnWorker(float volume) {
        applyVolume(volume);
    }

    public void setVolume(final float volume) {
        submitTask(() -> setVolumeOnWorker(volume));
    }

    /**
     * Both channels get the same volume. A request made while the player is not ready is dropped
     * and not stored for later.
     */
    private void applyVolume(float volume) {
        try {
            if (isInPlaybackState() && player != null && !released.get()) {
                player.setVolume(volume, volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pauseOnWorker() {
        pausePlayer();
    }

    public void pause() {
        submitTask(this::pauseOnWorker);
    }

    /**
     * currentState becomes 4 only when the player was actually playing. targetState becomes 4 in
     * every case.
     */
    private void pausePlayer() {
        if (isInPlaybackState()) {
            if (player != null && !released.get() && player.isPlaying()) {
                player.pause();
                currentState = 4;
            }
        }
        targetState = 4;
    }

    /**
     * This locks the instance, as do the worker's release and reset, so these getters never run
     * during teardown. Returns -1 when the player is not ready or throws.
     */
    public synchronized int getDuration() {
        try {
            if (isInPlaybackState() && player != null && !released.get()) {
                // The long duration is cast to int, so a value above Integer.MAX_VALUE
                // milliseconds (about 24.8 days) would wrap to a negative number.
                return (int) player.getDuration();
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Unlike getDuration, this returns 0 when the player is not ready and does not catch
     * exceptions from the player.
     */
    public synchronized int getCurrentPosition() {
        if (isInPlaybackState() && player != null && !released.get()) {
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Returns 0 when the seek was queued. When the player is not ready, it returns msec unchanged to
     * signal that nothing was applied.
     */
    public int seekTo(int msec) {
        // Readiness is checked on the caller's thread at call time. The queued task rechecks only
        // released and null. For example, seekTo(5000) returns 0 when queued and 5000 when the
        // player is not ready.
        if (isInPlaybackState()) {
            submitTask(() -> seekPlayer(msec));
            return 0;
        } else {
            return msec;
        }
    }

    private void seekPlayer(int msec) {
        if (!released.get() && player != null) {
            try {
                player.seekTo(msec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getTargetState() {
        return targetState;
    }

    public void setTargetState(int state) {
        targetState = state;
    }

    /**
     * Nothing else in this class moves currentState from 1 to a ready value, so start, pause,
     * volume and seek depend on this being called, presumably from the prepared listener.
     */
    public void setCurrentState(int state) {
        this.currentState = state;
    }

    /**
     * 在 worker 线程上把播放器绑定到 displayTarget，完成后通过 callback 通知结果。
     */
    public void applyDisplayAsync(final DisplayTargets.DisplayTarget displayTarget,
                                   final DisplayCallback callback) {
        submitTask(() -> applyDisplayInternal(displayTarget, callback));
    }

    /**
     * The callback runs on the worker thread. dropped is false even when bindDisplay returned
     * false, so it says only whether a live player was present.
     */
    private void applyDisplayInternal(DisplayTargets.DisplayTarget displayTarget, DisplayCallback callback) {
        if (player != null && !released.get()) {
            bindDisplay(player, displayTarget);
            callback.onResult(false);
        } else {
            callback.onResult(true);
        }
    }

    /**
     * 绑定完成后的回调接口
     */
    public interface DisplayCallback {
        /**
         * @param dropped 是否被丢弃（player 不存在或已释放）
         */
        void onResult(boolean dropped);
    }

}
