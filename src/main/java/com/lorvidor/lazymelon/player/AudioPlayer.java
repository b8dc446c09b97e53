/*
 * Plays one audio source at a time through a single shared MediaPlayerWrapper and reports progress
 * to one AudioPlayerListener. The public calls play, pause, stop and release cancel the progress
 * timer or set flags on the caller's thread, then queue the player work on a single-thread
 * executor, so that work runs one task at a time in call order. Listener notifications from doPlay
 * and releaseInternal are posted to a main-looper handler. Player events pass through
 * PlayerCallbackProxy, which records state and forwards it to the listener set by the latest play.
 * While a listener is set, an RxJava interval reports the remaining seconds every 600 ms. Its
 * Disposable is held under the class lock and cancelled on pause, stop, completion, error and
 * release.
 */
package com.lorvidor.lazymelon.player;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.zalretor.android.lib.AppManger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;

public class AudioPlayer implements WeakHandler.WeakMessageListener {

    /**
     * True until doPlay has run, and true again after release. While it is true, pause and
     * startPlayback do nothing, getDuration and getCurrentPosition return 0, and isPlaying is
     * false. It is written both on callers' threads and on the executor thread, hence volatile.
     */
    private volatile boolean idle = true;

    /**
     * The current progress-timer subscription, or null when there is none. It is read and replaced
     * only while holding the AudioPlayer.class lock.
     */
    private Disposable disposable;

    /**
     * A single worker thread, so queued tasks run one at a time in submit order: play followed by
     * stop starts the source and then stops it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Runs posted Runnables on the main thread; listener callbacks and startTimer are reached
     * through it.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    private PlayerCallbackProxy callbackProxy = new PlayerCallbackProxy();
    private MediaPlayerWrapper player;
    /**
     * The source of the last doPlay. isNewSource compares against it to choose between
     * reset-and-prepare and resume. stop and releaseInternal clear it.
     */
    private String currentSource;

    /**
     * Wires every wrapper event into callbackProxy. The constructor is private and is reached only
     * through SingletonHolder.
     */
    private AudioPlayer() {
        this.player = new MediaPlayerWrapper(AppManger.getInstance().getApp());
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Buffering start becomes onBuffer, while buffering end and info code 10973 both
                // become onPlay. Other codes are ignored, and true is returned in every case.
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        callbackProxy.onBuffer();
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        callbackProxy.onPlay();
                        break;
                    case 10973:
                        callbackProxy.onPlay();
                        break;
                }
                return true;
            }
        });
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            public void onPrepared(IMediaPlayer mp) {
                // When preparation finishes, this notifies onPlay and queues a start, unless
                // release has set idle in the meantime.
                startPlayback(true);
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                           int sarNumerator, int sarDenominator) {
                callbackProxy.onVideoSizeChanged(width, height);
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            public void onCompletion(IMediaPlayer mp) {
                // The timer is cancelled before onComplete, so no onDuration tick arrives after
                // completion.
                cancelTimer();
                callbackProxy.onComplete();
            }
        });
        player.setOnSeekCompleteListener(
                new IMediaPlayer.OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete(IMediaPlayer mp) {
                        callbackProxy.onSeekComplete(mp.getCurrentPosition());
                    }
                }) ;
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what , int extra) {
                cancelTimer();
                Log.e("player" , "err = " + what + "   " + extra);
                // The listener's answer becomes the wrapper's return value. release then clears
                // currentSource, so replaying the same source prepares it from scratch.
                boolean result = callbackProxy.onError();
                release();
                return result;
            }
        } );
    }

    /**
     * Repeated calls are harmless because of the null and isDisposed checks. The lock is
     * reentrant, so the call from inside onSubscribe, which already holds it, does not block.
     */
    private void cancelTimer() {
        synchronized (AudioPlayer.class){
            if (disposable != null && !disposable.isDisposed()){
                disposable.dispose();
                disposable = null;
            }
        }
    }

    public static AudioPlayer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void pause() {

        // There is nothing to pause before the first play or after release.
        if (idle) return;

        // The timer stops here and starts again only with the next play call.
        cancelTimer();

        post(new Runnable() {
            @Override
            public void run() {
                player.pause();
            }
        });
    }

    /**
     * Called from onPrepared. It tells the proxy onPlay at once, then queues the actual start
     * behind any tasks already waiting on the executor.
     */
    private void startPlayback(boolean playing) {
        if (idle) return;

        if (callbackProxy != null) {
            callbackProxy.onPlay();
        }

        post(new Runnable() {
            @Override
            public void run() {
                player.start();
            }
        });
    }


    /**
     * Duration 0 makes the timer derive the remaining time from the player's own length.
     */
    public void play(final String source , final AudioPlayerListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                doPlay(source , 0 , listener);
            }
        });
    }

    /**
     * @param duration  总时长
     * @param source
     * @param listener
     */
    public  void play(final String source , final int duration , final AudioPlayerListener listener){
        // duration is in seconds, because updateDuration subtracts position/1000 from it; 0 falls
        // back to the player's duration.
        post(new Runnable() {
            @Override
            public void run() {
                doPlay(source , duration , listener);
            }
        });
    }

    /**
     * Every player operation funnels through here. The Future from submit is dropped, so an
     * exception in a task is kept in it and not rethrown.
     */
    public void post(Runnable r) {
        executor.submit(r);
    }

    /**
     * Runs on the executor thread and holds the instance lock while it swaps sources.
     */
    private synchronized void doPlay(final String source, final int duration , final AudioPlayerListener listener) {

        // The previous source's timer stops before switching; a new timer is started in the
        // main-thread block below.
        cancelTimer();

        // When the source is empty and a listener is given, the error goes to the listener and the
        // player is left untouched.
        if (TextUtils.isEmpty(source) && listener != null) {
            // Posted to the main thread, where listener callbacks run.
            handler.post(new Runnable() {
                public void run() {
                    listener.onError();
                }
            });
            return;
        }

        // Example: play("a"), pause, play("a") takes the resume path with start(); play("b") takes
        // the path reset, setDataSource, prepareAndStart.
        final boolean isNew = isNewSource(source);
        currentSource = source;
        if (isNew) {
            // reset releases the old native player and clears its surfaces and target state before
            // the new source is set.
            player.reset();
        }
        if (isNew) {
            if (TextUtils.isEmpty(source)) {
                if (listener != null) {
                    listener.onError();
                    return;
                }
            } else {
                player.setDataSource(source);
                // prepareAndStart sets the wrapper's target to PLAYING, so the wrapper starts
                // itself once prepared, in addition to the start that onPrepared queues here.
                player.prepareAndStart();
            }
        } else {
            // The wrapper's start resumes a prepared player, or prepares again if the player was
            // stopped.
            player.start();
        }

        // From here on, pause, getDuration, getCurrentPosition and isPlaying act on the player.
        idle = false;

        // On the main thread the listener is swapped first, so the timer ticks and onPlay reach
        // the new listener.
        handler.post(new Runnable() {
            public void run() {
                callbackProxy.setListener(listener);
                if (listener != null) {
                    // The timer is started only when there is a listener, since its ticks go
                    // nowhere else.
                    startTimer(duration);
                    listener.onPlay();
                }
                // For a new source, recorded state is cleared silently. For the same source,
                // restoreState replays the recorded size and the error, buffering or playing state
                // to the new listener.
                if (isNew) {
                    callbackProxy.reset(false);
                } else {
                    callbackProxy.restoreState();
                }
            }
        });
    }

    /**
     * Emits 0, 1, 2 and so on every 600 ms, with the first tick after 600 ms, observed on the main
     * thread.
     */
    private void startTimer(final int duration) {
        Observable.interval(600 , TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Replaces any earlier subscription under the lock, so at most one timer
                        // Disposable is held.
                        synchronized (AudioPlayer.class) {
                            cancelTimer();
                            disposable = d;
                        }
                    }

                    @Override
                    public void onNext(Long aLong) {
                        updateDuration(aLong);
                    }

                    private void updateDuration(Long aLong) {
                        // Example: with duration 0, a player length of 185000 ms and a position of
                        // 62000 ms, max is 185 and the report is 185−62 = 123. With duration 90
                        // and a position of 95000 ms, the result is −5, which is clamped to 0.
                        int max = duration == 0 ? getDuration() / 1000 : duration;
                        callbackProxy.onDuration(Math.max(max - getCurrentPosition()/1000 , 0));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private boolean isNewSource(String source) {
        // TextUtils.equals counts two nulls as equal, so once currentSource is cleared any
        // non-null source is new.
        return !TextUtils.equals(currentSource, source);
    }

    /**
     * The timer stops on the caller's thread; the player stop is queued.
     */
    public void stop() {
        Log.e("ijkmedia" , "execute stop" + android.util.Log.getStackTraceString(new Throwable()));
        cancelTimer();

        post(new Runnable() {
            @Override
            public void run() {
                player.stop();
                // The next play of the same source prepares again.
                currentSource = null;
            }
        });
    }

    /**
     * idle is set at once, so the getters and startPlayback stop acting before the queued
     * releaseInternal runs.
     */
    public void release() {
        Log.e("ijkmedia" , "execute stop" + android.util.Log.getStackTraceString(new Throwable()));
        if (!idle) {
            idle = true;
            cancelTimer();
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Catching here logs the exception; otherwise it would sit unseen in the dropped
                // Future.
                try{
                    releaseInternal();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void releaseInternal() {
        currentSource = null;
        idle = true;
        player.reset();
        callbackProxy.reset(false);
        // Drops main-thread Runnables still queued, such as doPlay's listener block, so onRelease
        // is the only one left pending.
        handler.removeCallbacksAndMessages(null);
        final AudioPlayerListener listener = callbackProxy.getListener();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRelease();
                }
            }
        });
        // The listener was captured above, so onRelease still reaches it. Until the next play,
        // proxy events go nowhere.
        callbackProxy.setListener(null);

        // Also cancels a timer whose onSubscribe ran after release() had cancelled the previous
        // one.
        cancelTimer();
    }

    /**
     * Returns milliseconds, or 0 while idle. When not prepared, the wrapper itself returns −1.
     */
    public int getDuration() {
        if (idle) {
            return 0;
        }
        return player.getDuration();
    }

    public boolean isPlaying() {
        return !idle && player.isPlaying();
    }

    public int getCurrentPosition() {
        if (idle) {
            return 0;
        }

        return player.getCurrentPosition();
    }
    @Override
    public void handleWeakMessage(Message msg) {

    }

    /**
     * INSTANCE is created once, on the first getInstance call, by class-initialization rules.
     */
    static class SingletonHolder {
        public static final AudioPlayer INSTANCE = new AudioPlayer();
    }
}
