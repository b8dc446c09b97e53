/*
 * Handles player callbacks for one feed video. It updates the shared VideoLogMonitor, the item's
 * view state and the event logs. onPrepared resets the download-speed estimate and the preload
 * mutex; later buffering updates estimate download speed and start downloads of the neighbouring
 * feed items below and to the right. onCompletion either loops the video or, when it ends early,
 * restarts it through the proxy cache. onError counts failures, probes the play URL on a thread
 * pool and asks the server for a fresh URL. resetStatistics prepares a record before playback, and
 * reportVideoOver sends the totals and clears per-video counters when it ends.
 */
package com.lorvidor.lazymelon.ui.feed;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.ProxyCacheException;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DebugLogger;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.eventbus.VisibilityEvent;
import com.lorvidor.lazymelon.network.download.DownloaderWrapper;
import com.zalretor.android.lib.pip.req.video.one.VideoOneReq;
import com.lorvidor.lazymelon.param.log.VideoEffectivePlay;
import com.lorvidor.lazymelon.param.log.VideoOver;
import com.lorvidor.lazymelon.param.log.VideoPlay;
import com.lorvidor.lazymelon.param.log.VideoPlayFail;
import com.lorvidor.lazymelon.param.req.VideoNetworkInfo;
import com.lorvidor.lazymelon.param.videolog.VideoLogMonitor;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.ui.core.FeedItemContract;
import com.lorvidor.lazymelon.ui.core.LifecycleObserverProvider;
import com.lorvidor.lazymelon.ui.feed.presenter.FeedItemPresenter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.lorvidor.lazymelon.util.PlaySourceTracker;
import com.lorvidor.lazymelon.util.SeenIdStore;
import com.lorvidor.uhplayer.IjkVideoView;
import com.lorvidor.uhplayer.PlayerLifecycle;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;

/**
 * Handles IMediaPlayer callbacks for a single feed video item.
 *
 * This listener:
 *  - retries play requests on failure
 *  - decides preload strategy based on download speed & progress
 *  - reports playback metrics (start/buffer/render/end)
 */
public final class FeedVideoPlayerListener implements PlayerLifecycle,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener {

    // ---- Dependencies (bound once) ----
    private final FeedItemContract.FeedItemView feedView;
    private final FeedItemContract.AbsFeedItemPresenter presenter;
    /**
     * Per-video log record shared by almost every callback here; reportVideoOver flushes it with
     * doReport.
     */
    private final VideoLogMonitor logMonitor;
    private final IjkVideoView videoView;
    /**
     * Its play URLs are replaced in place when probePlayUrl gets a fresh address from the server,
     * so any later playVideo call uses the new URLs.
     */
    private final VideoData videoData;

    // ---- Playback state ----
    int replayCount = 0;          // how many times this video auto-replayed (loop count)
    /**
     * Compared with "> 2" in handlePlayerError, so three probes run before an error gives up: the
     * counter goes 0, 1, 2, 3 and the error after that marks the item failed.
     */
    int retryCount = 0;           // retry count when play fails
    /**
     * Zero means not yet sampled; markPrepareTime only writes it while it is zero.
     */
    long prepareTime;             // latency sampled when markPrepareTime() is first called
    /**
     * Latency at first frame minus prepareTime, for example 1200 ms at render minus 400 ms at
     * prepare gives 800 ms.
     */
    long firstRenderCost;         // render timing sampled at first frame render
    /**
     * Vid of the last effective-play task scheduled, so the same vid is not scheduled twice;
     * resetStatistics sets it back to 0.
     */
    long lastEffectiveVid = 0;    // used to avoid duplicated "effective play" logging

    // ---- Tracking / metrics ----
    private int pausedDuration;   // total paused duration for current video (ms)
    /**
     * Zero means no pause is in progress; markPauseEnd ignores the call in that case.
     */
    private long pauseStartMillis; // last pause start timestamp (ms)

    /**
     * Start point of the elapsed time that preloadOnBuffering divides the buffered bytes by.
     */
    long prepareStartMillis;      // set in onPrepared (used for the speed estimate)
    /**
     * Set to -1 in onPrepared, so it is estimated once per prepare, at the first buffering update
     * that reaches the configured progress.
     */
    int downloadSpeed;            // estimated download speed (KB/s)
    /**
     * Reset in onPrepared; above 2 it pushes preloading to the slow path, and above 3 (under 95
     * percent) it skips preloading.
     */
    private int bufferBlockCount; // buffering stalls after playback has started
    int loopCount;                // reported in VideoOver, reset per video
    long bufferTime;              // reported in VideoOver, reset per video

    // ---- Flags / handlers ----
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialBuffer = true; // buffer-start at position 0 is reported as npl
    /**
     * Set before any download starts, so every later buffering update returns at once until
     * onPrepared clears it or the poor-network path defers the preload.
     */
    private boolean preloading;           // mutex for preload triggered in progress

    /**
     * Created lazily and reused each time onCompletion registers it again with the proxy cache.
     */
    private VideoCacheLogListener preloadCallback; // attached to proxy-cache listener

    /**
     * Above 3 it stops the proxy cache's loading; 403 errors and -10000 are not counted.
     */
    private int errorCount; // counts player errors other than -10000
    Runnable effectivePlayTask;
    /**
     * Last speed estimate below the 80000 KB/s cap, or -1 if none yet; unlike downloadSpeed, it is
     * kept across prepares.
     */
    int lastValidSpeed = -1;

    // ---- Network call ----
    retrofit2.Call<BaseRsp> videoOneCall;

    /**
     * Only stores the dependencies; no work starts until the player invokes the callbacks.
     */
    public FeedVideoPlayerListener(FeedItemContract.AbsFeedItemPresenter presenter,
                                   FeedItemContract.FeedItemView feedView,
                                   VideoLogMonitor logMonitor,
                                   VideoData videoData,
                                   IjkVideoView videoView
    ) {
        this.feedView = feedView;
        this.presenter = presenter;
        this.logMonitor = logMonitor;
        this.videoData = videoData;
        this.videoView = videoView;
    }

    /**
     * Resets counters and prepares the log record for the current video.
     */
    public void resetStatistics() {
        // Clears the per-video counters so the next VideoOver report covers only this video.
        loopCount = 0;
        bufferTime = 0;

        prepareTime = 0;
        firstRenderCost = 0;
        errorCount = 0;
        lastEffectiveVid = 0;

        retryCount = 0;
        replayCount = 0;

        // Ensure monitor initialized with current video
        if (!logMonitor.isInit()) {
            // Binds the monitor to this video the first time; onPrepared repeats the same check if
            // it is still uninitialised.
            logMonitor.init(videoData);
        }

        // Start a new record when the monitor holds none.
        if (logMonitor.isEmpty()) {
            // Passes true as the second argument, which reportProxyError passes only for code
            // 3000.
            logMonitor.doNewRecord(presenter.getPlaySource(), true);
        }

        // Stamps the record with the current wall-clock time in milliseconds.
        logMonitor.setInw(System.currentTimeMillis());
    }

    /**
     * Video completes -> auto loop. If completion came before the real end, restart playback from a fresh source.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        DebugLogger.logDebug("MEDIA_INFO_onCompletion");

        // A released player manager means the item was already torn down, so neither a loop nor a
        // restart is attempted.
        if (iMediaPlayer == null
                || videoView == null
                || videoView.getPlayerManager() == null
                || videoView.getPlayerManager().isReleased()) {
            return;
        }

        // Ensure we’ve done the final preload check at end-of-buffer.
        preloadOnBuffering(iMediaPlayer, 100);

        // Completion reported before the real end: drop the cached file and restart playback.
        if (iMediaPlayer.getCurrentPosition() < iMediaPlayer.getDuration() - 1000) {
            // Early completion is detected with a one-second margin: with a 30000 ms duration,
            // ending at 28500 ms restarts playback, while ending at 29500 ms loops.
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);

            // Without video data the view is left stopped; no new source is set.
            if (videoData == null) {
                return;
            }

            // Delete the cached file so playback restarts with a fresh connection.
            new File(videoData.getCompleteUrl()).delete();

            HttpProxyCacheServer httpProxyCacheServer = getProxyCache();
            if (httpProxyCacheServer == null) {
                // Without a proxy the raw play URL is played directly, and no cache listener is
                // attached.
                videoView.playVideo(
                        videoData.getPlayUrl(), videoData.getH265(), videoData.getVid());
            } else {
                // The stripped URL is both the proxy key and the listener key, so the listener
                // registered below matches the URL being proxied.
                String originalPlayUrl = DownloaderWrapper.getPlayUrlWithout403(videoData.getPlayUrl());
                String proxyUrl = httpProxyCacheServer.getProxyUrl(originalPlayUrl);
                if (preloadCallback == null) {
                    preloadCallback = new VideoCacheLogListener(logMonitor, videoData);
                }
                httpProxyCacheServer.registerCacheListener(preloadCallback, originalPlayUrl);
                videoView.playVideo(proxyUrl, videoData.getH265(), videoData.getVid());
            }

            // mark the item stopped and reset the play source
            if (feedView.getVideoState() == EMConstant.VideoState.Playing) {
                // Only a Playing item is moved to Stopped, and its play source is cleared at the
                // same time.
                feedView.replaceVideoState(EMConstant.VideoState.Stopped);
                presenter.setPlaySource(null);
            }
            return;
        }

        // Reached the end: loop from the start.
        replayCount++;
        // seekTo and start can throw in a bad player state; the exception is swallowed so the
        // replay progress and play event below are still recorded.
        try {
            iMediaPlayer.seekTo(0);
            iMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Progress is driven by the loop count, not the playback position.
        feedView.setProgress(replayCount);
        LifecycleHelper.notifyFeedOtherChange(videoView.getContext(), replayCount);
        // Each loop logs a new VideoPlay with the Replay source.
        dispatchPlaySource(EMConstant.VideoPlaySource.Replay);
    }

    /**
     * Logs a VideoPlay event on the thread pool.
     */
    public void dispatchPlaySource(EMConstant.VideoPlaySource sourceType) {
        // Runs the event logging on the shared pool instead of the calling thread.
        UiThreadPool.getInstance().execute(() -> {
            sendVideoPlay(sourceType);
        });
    }

    /**
     * A null source falls back to PlaySourceTracker's current source; both branches log the same
     * VideoPlay event with the normal list source.
     */
    private void sendVideoPlay(EMConstant.VideoPlaySource sourceType) {
        if (videoData == null) {
            return;
        }

        if (sourceType == null) {
            sourceType = PlaySourceTracker.getPlaySource();
            EventLogger.getInstance().logEvent(
                    new VideoPlay(videoData, sourceType, EMConstant.PlayListSource.normal));
        } else {
            EventLogger.getInstance().logEvent(
                    new VideoPlay(videoData, sourceType, EMConstant.PlayListSource.normal));
        }
    }

    /**
     * Handles a player error: counts it, retries up to three times while playing,
     * and otherwise marks the item failed. Returns true when giving up.
     */
    private boolean handlePlayerError(int what) {
        // A 403 error, including the one raised when a probe fails with an I/O error, skips error
        // counting and the proxy stop.
        if (what != DownloaderWrapper.PRELOAD_ERROR_403) {
            if (what == -10000) {
                DebugLogger.logDebug("可能是丢包率过高 handlePlayerError = " + what);
            } else {
                DebugLogger.logDebug("播放器异常 handlePlayerError = " + what);
                errorCount++;
            }

            // After more than three counted errors the proxy cache stops loading.
            if (errorCount > 3) {
                getProxyCache().stopLoading();
            }
        }

        // Once three retries are used up, code 3000 is written to the log monitor, and that starts
        // a new record.
        if (retryCount > 2) {
           reportProxyError(new ProxyCacheException(3000));
        }

        // The item gives up when retries are exhausted or when it is not currently playing; the
        // true result tells the caller that no retry was scheduled.
        if (retryCount > 2 || feedView.getVideoState() != EMConstant.VideoState.Playing) {
            feedView.replaceVideoState(EMConstant.VideoState.Error);
            Toaster.show(videoView.getContext(), "播放异常，请查看下个视频");
            return true;
        }

        // The Error state is set before retrying, too; the server callback in probePlayUrl accepts
        // Playing or Error, so a fresh URL can still be applied.
        feedView.replaceVideoState(EMConstant.VideoState.Error);

        // Retry budget not exceeded: probe the URL on the thread pool if the network is up.
        if (!NetworkUtil.isNetworkAvailable()) {
            // With no network the retry counter is not spent; a VisibilityEvent(true) is posted
            // and no probe runs.
            Toaster.show(videoView.getContext(), "网络异常，请检查网络连接～");
            VisibilityEvent event = new VisibilityEvent(true);
            EventBus.getDefault().post(event);
            return false;
        }

        retryCount++;
        // The lambda returns a value, so it is submitted as a Callable on the pool.
        UiThreadPool.getInstance().submit(() -> probeAndRetry(what));
        return false;
    }

    /**
     * Probes the play URL; an I/O failure is handled as a 403 error.
     */
    private Object probeAndRetry(int errorCode) throws Exception {
        // An I/O failure from the probe goes back into handlePlayerError as a 403, which can
        // schedule another probe until retryCount passes 2.
        try {
            probePlayUrl(errorCode);
        } catch (IOException e) {
            handlePlayerError(DownloaderWrapper.PRELOAD_ERROR_403);
            e.printStackTrace();
        } catch (Exception e) {
           e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a HEAD request to the play URL, deletes the local and proxy cache files, then asks the
     * server for this vid's current URLs.
     */
    private void probePlayUrl(int errorCode) throws IOException {
        if (!NetworkUtil.isNetworkAvailable()) {
            Toaster.show(videoView.getContext(), "网络异常，请检查网络连接～");
            return;
        }

        // HEAD fetches only the status code, with ten-second connect and read timeouts.
        HttpURLConnection connection = (HttpURLConnection) new URL(videoData.getPlayUrl()).openConnection();
        try {
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.connect();
            int statusCode = connection.getResponseCode();
            // Any status other than 403 logs VideoPlayFail with the player's error code; a 403
            // skips the log, but the cache is still cleared and a new URL requested.
            if (statusCode != 403) {
                EventLogger.getInstance().logEvent(
                        new VideoPlayFail(videoData, errorCode, presenter.getPlaySource(), EMConstant.PlayListSource.normal));
            }

            // Remove local cache & any in-proxy resources,
            // 删除视频cache文件, 下次播放新的视频
            if (videoData != null) {
                File file = new File(videoData.getCompleteUrl());
                file.delete();
                // The proxy's cache file is looked up by the play URL as it was before any new URL
                // is fetched.
                file = getProxyCache().getCacheFile(videoData.getPlayUrl());
                if (file.exists()) {
                    file.delete();
                }
            }
        } finally {
            // Disconnects in finally, so the connection is released even when connect or
            // getResponseCode throws.
            try {
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Ask server for a fresh URL for this vid
        Pip pip = MainApplication.getInstance().getPipClient();
        // The request body is the JSON form of a VideoOneReq holding only the vid.
        VideoOneReq videoOneReq = new VideoOneReq(videoData.getVid());
        String params = new Gson().toJson(videoOneReq);
        // Kept in a field, so the most recent request call can be reached from the listener.
        videoOneCall = pip.getApi().videoOne(params);

        RspCall rspCall = new RspCall(VideoData.class) {
            @Override
            public void onReturn(Object o) {
                // The response is cast to the typed RealRsp before handling.
                onVideoReturned((RealRsp<VideoData>) o);
            }

            public void onVideoReturned(RealRsp<VideoData> rsp) {
                if ("V0002".equals(rsp.code)) {
                    // The video has been removed
                    Toaster.show(MainApplication.getInstance(), "此视频已下架，请看下一条吧～");
                    return;
                }

                // Applies the new URLs only if the item is still Playing or Error; an item that
                // has moved to any other state ignores the response.
                if (rsp.data != null && (feedView.getVideoState() == EMConstant.VideoState.Playing
                        || feedView.getVideoState() == EMConstant.VideoState.Error)) {
                    // 有可用的播放地址
                    videoData.clearReturnedUrl();
                    // Returned URLs are cleared first, then the origin and H265 URLs replace the
                    // old ones, and the monitor records the new play URL.
                    videoData.setPlayUrl(rsp.data.getOriginPlayUrl());
                    videoData.setH265PlayUrl(rsp.data.getH265PlayUrl());
                    logMonitor.setVU(rsp.data.getPlayUrl());
                    // Hands the current play source back to the view with false as the second
                    // argument.
                    feedView.setPlaySourceState(presenter.getPlaySource(), false);
                }
            }

            @Override
            public void onError(Throwable t) {
                // Errors other than the coded one handled first show a toast that includes the
                // player's original error code.
                if (t instanceof CodeThrowable && "V0002".equals(((CodeThrowable) t).code)) {
                    // The video has been removed
                    Toaster.show(MainApplication.getInstance(), "此视频已下架，请看下一条吧～");
                } else {
                    Toaster.show(MainApplication.getInstance(), "播放异常： " + errorCode + "，请查看下个视频～");
                }
            }
        };

        pip.asyncRequest(videoOneCall, rspCall);
    }

    private void reportProxyError(ProxyCacheException e) {
        // When an active network exists but is not connected, codes below 2000 are stored as
        // "2006" and no new record is started; with no active network info at all, processing
        // falls through.
        ConnectivityManager connMgr = (ConnectivityManager) MainApplication.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                if (e.getCode() < 2000) {
                    // Without a connection, codes below 2000 are reported as 2006
                    logMonitor.setErrt("2006");
                    return;
                }
            }
        }

        // Codes 2005 and 3000 are also stored as the numeric video error type; other codes keep
        // only the string form set below.
        switch (e.getCode()) {
        case 2005:
            logMonitor.setVErrt(e.getCode());
            break;
        case 3000:
            logMonitor.setVErrt(e.getCode());
            break;
        default:
            break;
        }

        // Code 4000 also stores its unknown-reason text as extra data, if the text is non-empty.
        if (e.getCode() == 4000) {
            if (!TextUtils.isEmpty(e.getUnknownReason())) {
                logMonitor.setExtra(e.getUnknownReason());
            }
        }

        logMonitor.setErrt("" + e.getCode());
        // Starts a new record after the error, with true only for code 3000.
        logMonitor.doNewRecord(presenter.getPlaySource(), e.getCode() == 3000);
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // The video is marked not ready before error handling; the method returns false whatever
        // handlePlayerError decides.
        if (videoData != null) {
            videoData.setReady(false);
        }
        if (handlePlayerError(what)) {
            return false;
        }
        return false;
    }

    /**
     * 计算整个链路的时长
     */
    private void showDiffTime() {
        // Debug-only: it shows the same latency as currentLatency in a toast and a log line, along
        // with whether preload was set up.
        if (EMConstant.debugOverlayEnabled) {
            long diff = 0;
            long curTime = System.currentTimeMillis();
            if (EMConstant.lastUpdateTime != 0 || EMConstant.lastSyncTime != 0) {
                if (EMConstant.syncInProgress) {
                    diff = curTime - EMConstant.lastSyncTime;
                } else {
                    diff = curTime - EMConstant.lastUpdateTime;
                }
                DebugLogger.logDebug("onInfo: " + diff);
                // Defaults to true if the monitor throws while reporting its preload setup.
                boolean isNotPreload = true;
                try {
                    isNotPreload = !logMonitor.isPreloadSetup();
                } catch (Exception e) {
                   e.printStackTrace();
                }
                String str = "diff: " + diff + " preload " + isNotPreload;
                Toast.makeText(MainApplication.getInstance(), str, Toast.LENGTH_SHORT).show();
                Log.e("wolf_play_diff_time", String.valueOf(diff));
            }
        }
    }

    /**
     * Milliseconds since the last sync start while a sync is in progress, otherwise since the last
     * update; for example 10500 minus 10000 gives 500. The result is 0 when neither timestamp is
     * set.
     */
    private long currentLatency() {
        long curTime = System.currentTimeMillis();
        long diff = 0;
        if (EMConstant.lastUpdateTime != 0 || EMConstant.lastSyncTime != 0) {
            if (EMConstant.syncInProgress) {
                diff = curTime - EMConstant.lastSyncTime;
            } else {
                diff = curTime - EMConstant.lastUpdateTime;
            }
        }
        return diff;
    }

    /**
     * Only the first non-zero latency is kept; a zero latency leaves the field unset, so a later
     * call samples it again.
     */
    public void markPrepareTime() {
        if (prepareTime == 0) {
            prepareTime = currentLatency();
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // The first rendered frame finishes the startup timing and switches the item from loading
        // to playing controls.
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            DebugLogger.logDebug("MEDIA_INFO_VIDEO_RENDERING_START: " + videoData.toString());

             // Computed once per reset; later render-start events keep the first value.
             if (firstRenderCost == 0) {
                 firstRenderCost =  currentLatency() - prepareTime;
            }

            showDiffTime();
            logMonitor.setFirstRenderTime(System.currentTimeMillis());

            // Records CPU and memory usage with the H265 flag as 1 or 0 when allowed; otherwise
            // the flag is -1.
            if (logMonitor.canSendCpuMem()) {
                logMonitor.setCpuRate();
                logMonitor.setMemUsage();
                if (videoData != null && videoData.getH265()) {
                    logMonitor.setH265(1);
                } else {
                    logMonitor.setH265(0);
                }
            } else {
                logMonitor.setH265(-1);
            }

            // Controls are hidden 50 ms after the loading view is shown, on the view's handler.
            feedView.showLoadingView();
            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    feedView.hideControls();
                }
            }, 50);

            LifecycleHelper.onVideoChangeAct(videoView.getContext(), videoData);
            // If the feed is not in the foreground when the first frame appears, the view is sent
            // ON_PAUSE.
            if (!LifecycleHelper.isFeedForeground(videoView.getContext())
                    && feedView instanceof LifecycleObserverProvider) {
                LifecycleHelper.notifyLifeState(feedView, Lifecycle.Event.ON_PAUSE, "");
            }
            return false;
        }

        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // Only the first play posts the visibility event; loops after a replay do not.
            if (replayCount == 0) {
                EventBus.getDefault().post(new VisibilityEvent(true));
            }

            logMonitor.setFirstBufferTime();
            // Every buffering start is stamped; the first-buffer stamp is left to the monitor.
            logMonitor.setBufferingStartTime();

            long curPosition = iMediaPlayer.getCurrentPosition();
            DebugLogger.logDebug("MEDIA_INFO_BUFFERING_START: pos = " + curPosition);

            // only count stalls after playback has started
            if (curPosition > 0) {
                bufferBlockCount++;
            }

            // A buffering start at position 0 records the npl timestamp; any other buffering start
            // is counted with setBc.
            if (initialBuffer && curPosition == 0) {
                logMonitor.setNpl(System.currentTimeMillis());
            } else {
                logMonitor.setBc();
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            DebugLogger.logDebug("MEDIA_INFO_BUFFERING_END");
            // The end of buffering posts VisibilityEvent(false), which pairs with the true posted
            // at buffering start.
            EventBus.getDefault().post(new VisibilityEvent(false));
            logMonitor.setBufferingEndTime();
        } else if (what == 703) {
            // Event 703 is only logged, with its extra value.
            DebugLogger.logDebug("MEDIA_INFO_NETWORK_BANDWIDTH, what = " + extra);
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Without video data, none of the preload state is reset and no effective play is
        // scheduled.
        if (videoData == null) {
            return;
        }

        bufferBlockCount = 0;

        DebugLogger.logDebug("MEDIA_INFO_onPrepared");

        // reset preload state
        downloadSpeed = -1;
        // Resets the preload state, so buffering updates after this prepare estimate speed again
        // and may start downloads.
        prepareStartMillis = System.currentTimeMillis();
        preloading = false;

        feedView.showControls();

        // Passes the vid to presenter.seekTo on the shared pool.
        UiThreadPool.getInstance().execute(() -> {
            markVideoPlayed();
        });

        if (!logMonitor.isInit()) {
            // 重新初始化
            logMonitor.init(videoData);
        }

        String playUrl = videoData.getPlayUrl();
        if (!TextUtils.isEmpty(playUrl)) {
            // 下载url链接
            logMonitor.setVU(playUrl);
        }

        // Vids already in SeenIdStore are not scheduled for another effective-play event.
        if (videoData != null && !SeenIdStore.getInstance().contains(videoData.getVid())) {
            scheduleEffectivePlay();
        }
    }

    private void markVideoPlayed() {
        presenter.seekTo(videoData.getVid());
    }

    private void scheduleEffectivePlay() {
        // The same vid is scheduled once until resetStatistics clears lastEffectiveVid.
        if (videoData == null || lastEffectiveVid == videoData.getVid()) {
            return;
        }

        lastEffectiveVid = videoData.getVid();

        // Counts as an effective play if still playing after the configured delay.
        effectivePlayTask = new Runnable() {
            @Override
            public void run() {
                // Checked when the delay expires: if the item is still Playing, the vid is stored
                // as seen, so later prepares skip it, and the event is logged.
                if (feedView.getVideoState() == EMConstant.VideoState.Playing) {
                    SeenIdStore.getInstance().add(videoData.getVid());
                    EventLogger.getInstance().logEvent(
                            new VideoEffectivePlay(videoData, presenter.getPlaySource(), EMConstant.PlayListSource.normal));
                }
            }
        };

        // The configured value is in seconds, so 3 becomes a 3000 ms delay.
        mainHandler.postDelayed(effectivePlayTask, ClientConfig.getEffectivePlay(MainApplication.getInstance()) * 1000);
    }

    private HttpProxyCacheServer getProxyCache() {
        return MainApplication.getVideoProxy2();
    }

    /**
     * Reports the end of playback for the current video.
     */
    public void reportVideoOver(final double duration) {
        // Cancels a pending effective-play check, so a video that ends before the delay is not
        // counted.
        if (effectivePlayTask != null) {
            mainHandler.removeCallbacks(effectivePlayTask);
        }

        // replayCount is copied because it is reset below, before the pool task runs.
        final int replays = replayCount;
        UiThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Total watch time is the completed loops times the video duration plus the final
                // partial play; for example 2 loops of 15 plus 4 gives 34.
                double total = replays * videoData.getDuration();
                total += duration;

                HashMap<String, String> map = new HashMap<>();
                map.put("duration", String.valueOf(total));
                map.put("udid", MainApplication.getInstance().getUdid2());
                map.put("ab_group_id", ClientConfig.getAbGroupId(MainApplication.getInstance()));
                try {
                    MobclickAgent.onEvent(MainApplication.getInstance(), "video_over", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // VideoOver reads replayCount and pausedDuration before they are reset on the next lines.
        EventLogger.getInstance().logEvent(new VideoOver(videoData,
                presenter.getPlaySource(), EMConstant.PlayListSource.normal,
                duration, replayCount, 0, prepareTime,
                firstRenderCost,
                loopCount, bufferTime,
                pausedDuration));
        pausedDuration = 0;
        replayCount = 0;
        // Sends the monitor's record, then clears the proxy's set of loaded URLs.
        logMonitor.doReport();
        getProxyCache().getLoadedUrls().clear();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
        // Every buffering percentage from the player goes to the preload check; onCompletion also
        // calls that check with 100.
        preloadOnBuffering(iMediaPlayer, i);
    }

    private void preloadOnBuffering(IMediaPlayer iMediaPlayer, int percent) {
        // Mutex: if preloading requested, wait.
        if (preloading) {
            return;
        }

        if (iMediaPlayer == null) {
            return;
        }

        // A configured threshold of 0 or less turns preloading off; otherwise nothing happens
        // until buffering reaches that percentage.
        if (ClientConfig.getPreloadBufferingProgress() > 0
                && percent >= ClientConfig.getPreloadBufferingProgress()) {

            // Estimate download speed using bufferProgress vs. elapsed wall-clock.
            if (downloadSpeed <= 0) { // 记录下载成本和网络速度
                int videoSize = videoData.getVideoSize();

                // A missing or zero size uses a fixed fallback, so the speed estimate never
                // divides a zero size.
                if (videoSize <= 0) {
                    // 以防以前有问题的视频没有下载该属性
                    videoSize = 3333333;
                }
                // Elapsed milliseconds since prepare; 0 or less becomes 500 ms before it is
                // converted to seconds.
                double curSpan = System.currentTimeMillis() - prepareStartMillis;
                if (curSpan <= 0) {
                    curSpan = 500; //0.5s
                }
                curSpan = curSpan / 1000;

                // Bytes buffered per second in KB: a size of 3000000 at 50 percent over 2 seconds
                // gives 3000000 × 50 / 2 / 100 / 1024 ≈ 732 KB/s.
                downloadSpeed = (int) ((videoSize * percent) / curSpan / 100 / 1024);

                // Estimates of 80000 KB/s or more are replaced by the last valid speed, or by 1000
                // if none exists yet.
                if (downloadSpeed >= 80000) {
                    downloadSpeed = lastValidSpeed;
                    if (downloadSpeed == -1) {
                        // 尚无有效速度，初始值设置为1000KB/s
                        downloadSpeed = 1000;
                    }
                } else {
                    lastValidSpeed = downloadSpeed;
                }

                DebugLogger.logDebug("video download speed = " + downloadSpeed +
                        "KB/s, size = " + videoData.getVideoSize() + ", span = " + curSpan + ", percentage = " + percent);
            }

            DebugLogger.logDebug("mBuffer Block Count = " + bufferBlockCount + "， speed = " + downloadSpeed);
            // The mutex stays clear here, so a later update at 95 percent or more can still
            // preload.
            if (bufferBlockCount > 3 && percent < 95) {
                //如果卡顿了3次以上，就不再预加载
                DebugLogger.logDebug("卡顿 > 3次 并还未播完，不预加载");
                return;
            }

            // The neighbours are the next row in the current column and the same row in the next
            // column; either may be whatever the cache returns for that cell.
            int curColumn = FeedPositionTracker.getInstance().getCurrentColumn();
            int curRowPos = FeedPositionTracker.getInstance().getRowPosition(curColumn);
            DebugLogger.logDebug("columnPosition = " + curColumn + ", rowPosition = " + curRowPos);
            VideoData bottomVideoItem = VideoFeedCache.getInstance().getVideo(curColumn, curRowPos + 1);
            VideoData rightVideoItem = VideoFeedCache.getInstance().getVideo(curColumn + 1, curRowPos);

            // 检查视频实际缓冲的时长与播放时长时长
            double bufferedTime = videoData.getDuration() * percent / 100;
            // Buffered seconds come from duration × percent / 100, for example 20 s at 40 percent
            // gives 8 s; zero or less assumes 15 s.
            if (bufferedTime <= 0) {
                // video duration not available
                bufferedTime = 15;
            }
            // With 8 s buffered and 7.2 s played, the 0.8 s margin is at most 1 s, so preloading
            // is skipped unless buffering is at 100 percent.
            double playedTime = iMediaPlayer.getCurrentPosition() / 1000d;
            DebugLogger.logDebug("bufferedTime = " + bufferedTime + ", playedTime = " + playedTime);

            if (bufferedTime - playedTime <= 1 && percent < 100) {
                // 如果缓冲多出来的时长少于1s，就不预加载
                DebugLogger.logDebug("缓冲速度不够，不预加载");
                return;
            }

            // Do preload begin
            preloading = true;

            // Too many stalls or a speed below the minimum takes the slow path only when the speed
            // is also under 1.1 × the minimum. With a minimum of 500 and three stalls, 520 KB/s
            // takes the slow path, while 600 KB/s falls through and preloads both ways.
            if (bufferBlockCount > 2
                    || downloadSpeed < ClientConfig.getVideoPreloadMinSpeed()) {
                if (!(downloadSpeed >= ClientConfig.getVideoPreloadMinSpeed() * 1.1)) {
                    if (downloadSpeed >= ClientConfig.getVideoPreloadMinSpeed() * 1.2) {
                        DebugLogger.logDebug("单向预加载，方向 slideDirection = " + FeedItemPresenter.scrollDirection);
                        // 单向预加载
                        if (FeedItemPresenter.scrollDirection >= 3) {
                            VideoDownloadManager.getInstance().startDownload(bottomVideoItem);
                            return;
                        }
                        VideoDownloadManager.getInstance().startDownload(rightVideoItem);
                        return;
                    }

                    // Under 95 percent the mutex is cleared, so a later update can try again.
                    if (percent < 95) {
                        // 当前视频不预加载
                        DebugLogger.logDebug("当前视频未播放完成，网络差， 不预加载");
                        preloading = false;
                        return;
                    }

                    // 当前视频播放完成，单向预加载
                    DebugLogger.logDebug("当前视频已经播完，单向预加载，方向 slideDirection = " + FeedItemPresenter.scrollDirection);
                    // scrollDirection 3 or more picks the item below; anything less picks the item
                    // to the right. The mutex stays set, so no further preload occurs until the
                    // next prepare.
                    if (FeedItemPresenter.scrollDirection >= 3) {
                        VideoDownloadManager.getInstance().startDownload(bottomVideoItem);
                        return;
                    }
                    VideoDownloadManager.getInstance().startDownload(rightVideoItem);
                    return;
                }
            }

            // Fast enough: preload both directions
            DebugLogger.logDebug("速度高, 卡顿少，预加载右和下");
            // Both neighbours are downloaded, and the network block status is reset.
            VideoDownloadManager.getInstance().startDownload(bottomVideoItem);
            VideoDownloadManager.getInstance().startDownload(rightVideoItem);

            VideoNetworkInfo.resetBlockStatus();
        }
    }

    public void markPauseStart() {
        // A second call before markPauseEnd moves the start forward, so the earlier pause time is
        // dropped.
        pauseStartMillis = System.currentTimeMillis();
    }

    public void markPauseEnd() {
        // Adds only positive spans and then clears the start, so a second markPauseEnd adds
        // nothing; the total goes into VideoOver.
        if (pauseStartMillis > 0) {
            long span = System.currentTimeMillis() - pauseStartMillis;
            if (span > 0) {
                pausedDuration = (int) (pausedDuration + span);
            }
            pauseStartMillis = 0;
        }
    }

    /**
     * The surface lifecycle callbacks required by PlayerLifecycle do nothing here.
     */
    @Override
    public void onSurfaceCreated() {

    }

    @Override
    public void onSurfaceDestroyed() {

    }
}
