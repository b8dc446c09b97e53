/*
 * Turns player events into live-stream log events and drives recovery. Errors and filtered info
 * codes restart the stream at its requested URL through VideoPlayerManager and log a pull failure.
 * Loading begin and end bracket a stall; each begin counts toward a retry window, and the first
 * begin in a window schedules a check 60 seconds later that either resets the window or gives up
 * and shows a poor-network toast. The retry fields are shared between these handlers and the
 * delayed check, which runs on the main thread.
 */
package com.zalretor.live.player;

import android.content.Context;
import android.view.TextureView;

import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.zalretor.live.log.stream.LiveFrameLog;
import com.zalretor.live.log.stream.PullFailLog;
import com.zalretor.live.log.stream.StreamBlockLog;
import com.zalretor.live.utils.LiveLogReporter;
import com.zalretor.live.widget.user.AudienceCardManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class PlayerStatsCallback implements PlayerCallback {

    /**
     * Stall count in one window at which the delayed check stops resetting and gives up.
     */
    private final int maxRetryCount = 3;
    /**
     * Grace period added to the 60 s delay in the check; in onLoadingEnd, a stall ending this long
     * after the window opened sets giveUp.
     */
    private final long retryIntervalMs = 3000;//毫秒
    /**
     * Time of the first stall in the current window; 0 means no window is open.
     */
    private long retryStartTime;
    private int retryCount = 0;
    /**
     * Once true, stalls are still logged but no longer counted; only the paused-state branch of
     * the delayed check clears it.
     */
    private boolean giveUp = false;
    /**
     * Keeps the number of pending delayed checks per window to one.
     */
    private boolean retryScheduled = false;
    /**
     * Holds pending delayed checks so that onRelease can cancel them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Weak, so a pending check does not keep the context alive; the toast is skipped once it is
     * gone.
     */
    private WeakReference<Context> contextRef;
    private long liveId;
    private long userId;
    private LiveLogReporter statsTracker = LiveLogReporter.getInstance();

    public PlayerStatsCallback(Context context, long liveId, long userId) {
        contextRef = new WeakReference<>(context);
        this.liveId = liveId;
        this.userId = userId;
    }

    @Override
    public void onError(int code, String info) {
        reportPlayEvent(info, code);
    }

    @Override
    public void onRenderingStart() {
        LiveLogReporter.getInstance().setLiveFirstFrame(System.currentTimeMillis()-LiveLogReporter.getInstance().getLiveRequestStart());
        LiveLogReporter.getInstance().setLiveRequestEnd(LiveLogReporter.getInstance().getLiveRequestStart() + LiveLogReporter.getInstance().getLiveFirstFrame());
        LiveLogReporter.getInstance().setLiveFirstFrameDur(-1);
        EventDispatcher.getInstance().dispatch(new LiveFrameLog(liveId, userId));
    }

    @Override
    public void onLoadingBegin() {
        // Every stall is logged first, even after giving up; counting happens only while the
        // network is reported available.
        LiveLogReporter.getInstance().setBlockInfoStart(System.currentTimeMillis());
        LiveLogReporter.getInstance().incrementBlockCount();

        if (giveUp) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable()) {
            // Example: stalls at t=0 s and t=10 s give retryStartTime 0 s, retryCount 2 and one
            // check due at t=60 s.
            if (retryStartTime == 0) {
                retryStartTime = System.currentTimeMillis();
            }
            retryCount++;
            if (!retryScheduled) {
                retryScheduled = true;
                retryNetworkCheck();
            }
        }
    }

    @Override
    public void onLoadingEnd() {
        LiveLogReporter.getInstance().setBlockInfoEnd(System.currentTimeMillis());
        LiveLogReporter.getInstance().setRetryInfoResultCode("1");
        LiveLogReporter.getInstance().setLivePlayerStatus(1);
        EventDispatcher.getInstance().dispatch(new StreamBlockLog(liveId, userId));

        if (giveUp) {
            return;
        }

        if (NetworkUtil.isNetworkAvailable()) {
            // Example: a window opened at t=0 and a stall ending at t=3500 ms give passed 3500,
            // which is at least 3000, so giveUp is set. With no window open, retryStartTime is 0
            // and passed is the whole clock value, which also sets giveUp.
            long passed = System.currentTimeMillis() - retryStartTime;
            if (passed >= retryIntervalMs) {
                giveUp = true;
            }
        }
    }

    @Override
    public void onInfo(int info, String msg) {
        reportPlayEvent(msg, info);
    }

    /**
     * Restarts playback from the unresolved requested URL through the manager singleton, times
     * that call and counts it as a retry before dispatching the failure log.
     */
    private void reportPlayEvent(String msg, int code) {
        LiveLogReporter.getInstance().setLivePlayerStatus(2);
        LiveLogReporter.getInstance().setRetryInfoStart(System.currentTimeMillis());
        VideoPlayerManager.getInstance().playNow(VideoPlayerManager.getInstance().getRequestUrl());
        LiveLogReporter.getInstance().setRetryInfoEnd(System.currentTimeMillis());
        LiveLogReporter.getInstance().setRetryInfoPolicy("1");
        LiveLogReporter.getInstance().incrementRetryCount();
        EventDispatcher.getInstance().dispatch(new PullFailLog(msg, code, liveId, userId));
    }

    private void retryNetworkCheck() {
        // Emits once after 60 seconds; observeOn makes the decision below run on the main thread.
        Observable.just(1)
                .delay(60, TimeUnit.SECONDS)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        disposables.add(disposable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Reset and allow a new check only if not given up, under 3 stalls, and
                        // the window opened no more than 3000 ms before this check was due.
                        if (!giveUp && retryCount < maxRetryCount && (System.currentTimeMillis() - retryStartTime) < TimeUnit.SECONDS.toMillis(60) + retryIntervalMs) {
                            retryScheduled = false;
                            retryCount = 0;
                            retryStartTime = 0;
                        } else {
                            // While the audience card reports a paused state, the window is
                            // cleared and another 60 s check is scheduled instead of giving up;
                            // retryScheduled stays true, so stalls do not schedule a second one.
                            if(AudienceCardManager.getInstance().isPausedState()){
                                retryCount = 0;
                                retryStartTime = 0;
                                giveUp = false;
                                retryNetworkCheck();
                                return;
                            }
                            // Example: three stalls in one window leave retryCount at 3, which is
                            // not under 3, so the check gives up and shows the toast.
                            giveUp = true;
                            if (contextRef != null) {
                                Context context = contextRef.get();
                                if (context != null) {
                                    Toaster.show(context, "当前网络环境不佳");
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the window is cleared, so the next stall can schedule a fresh
                        // check.
                        retryCount = 0;
                        retryStartTime = 0;
                        retryScheduled = false;
                    }
                });
    }

    @Override
    public void onSurfaceDestroyed() {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onSeiData(int type, byte[] bytes) {

    }

    @Override
    public void onRelease() {
        // Disposes the shared reporter and cancels any pending check; clear, unlike dispose,
        // leaves the container usable.
        if (statsTracker != null) {
            statsTracker.dispose();
        }
        disposables.clear();
    }

    @Override
    public TextureView getTextureView() {
        // Supplies no view.
        return null;
    }
}
