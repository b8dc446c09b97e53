/*
 * Runs one IjkVideoView for one list cell as a small state machine whose every setState is also
 * written to the list's state manager, so a recycled cell picks up where its id left off. attach
 * wires the player callbacks. startPlay then registers this controller as the list's player,
 * resolves the url through the video cache proxy on a worker thread and posts back to start the
 * view. The first rendered frame marks Playing, completion loops from zero, the first two errors
 * retry through replay and the third fetches fresh urls from the server. Play, effective-play and
 * play-over events go to LogReporter with the cell's stats.
 */
package com.zalretor.square.ui.adapter.controller;

import android.os.Message;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.SettingStore;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.uikit.widget.ToastUtils;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.lorvidor.uhplayer.IjkVideoView;
import com.lorvidor.uhplayer.PlayerLifecycle;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.lib.pip.Pip;
import com.zalretor.android.lib.pip.req.video.one.VideoOneReq;
import com.zalretor.square.ui.adapter.item.VideoCellView;
import com.zalretor.square.util.SquareLog;

import java.io.File;
import java.util.Map;

import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;

/**
 * Controls playback of a single video cell.
 */
public class VideoPlayController implements
        WeakHandler.WeakMessageListener,
        PlayerLifecycle,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener {

    /**
     * Cell position captured at attach; passed to the state listener when rendering starts.
     */
    private int position;

    private long vid;

    private String playId;

    private String cacheFilePath;

    /**
     * Unknown until attach loads the stored state; startPlay accepts Unknown.
     */
    private VideoState state = VideoState.Unknown;

    /**
     * Reset only by startPlay, so retries through replay or fetchVideo keep counting toward the
     * limit.
     */
    private int errorCount;

    private VideoCellView host;

    private VideoListPlayController listController;

    private IjkVideoView videoView;

    /**
     * Loops completed since startPlay or stop; feeds play_cnts and keeps the loading spinner
     * hidden on rebuffers after the first loop.
     */
    private int completionCount;

    private String playUrl;

    private VideoData videoData;

    private WeakHandler handler = new WeakHandler(this);

    private String source;

    /**
     * Runs after the configured delay and reports only if the video is still Playing then; stop
     * cancels it.
     */
    private Runnable effectivePlayReport = new Runnable() {
        @Override
        public void run() {
            if (VideoState.Playing != state) {
                return;
            }

            LogReporter.getInstance().reportEvent("square_effective_play", source, host.buildStatsMap());
        }
    };

    public VideoPlayController(String source) {
        this.source = source;
    }

    private static final String TAG = "f";

    /**
     * Must run before the other methods, which dereference host, videoView and listController.
     * The state is read from the host's state manager, so a recycled cell continues from the
     * stored state for its playId.
     */
    public void attach(VideoData data, VideoCellView host) {
        this.videoData = data;
        this.host = host;
        playId = host.getUniqueKey();
        position = host.getPosition();
        state = host.getStateManager().getState(playId);
        videoView = host.getVideoView();
        // The state source read above and listController are the same object, the host's state
        // manager.
        listController = host.getStateManager();
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnInfoListener(this);
        videoView.setSurfaceListener(this);
        log("attach position " + host.getPosition());
    }

    /**
     * Keeps the local copy and the list's stored copy in step.
     */
    private void setState(VideoState state) {
        this.state = state;
        listController.setState(playId, state);
    }

    public void resume() {
        // Only Resuming or Prepared can move to Playing here; any other state ignores the call.
        if (!state.equals(VideoState.Resuming) && !state.equals(VideoState.Prepared)) {
            return;
        }
        setState(VideoState.Playing);
        videoView.setPlayerRelease(false);
        videoView.start();
    }

    public void pause() {
        // Unconditional: any state becomes Paused, which startPlay later accepts.
        setState(VideoState.Paused);
        videoView.setPlayerRelease(true);
        videoView.pause();
    }

    /**
     * @return If start success
     */
    public boolean startPlay(final String playUrl, final String cacheFilePath, final long vid) {
        log("start "+playUrl + " position " + position + " videoState " + state);
        // Accepted from Starting, Paused, Stopped, Error or Unknown; states such as Started,
        // Prepared or Playing return false, so a second call while loading does nothing.
        if (!state.equals(VideoState.Starting) && !state.equals(VideoState.Paused)
                && !state.equals(VideoState.Stopped) && !state.equals(VideoState.Error)
                && !state.equals(VideoState.Unknown)) {
            return false;
        }
        completionCount = 0;
        errorCount = 0;

        beginPlayback(playUrl, cacheFilePath, vid);

        return true;
    }

    /**
     * Registers as the list's player and sets Started before the async work, so a repeated
     * startPlay is refused while the url resolves.
     */
    private void beginPlayback(final String playUrl, final String cacheFilePath, final long vid) {
        this.vid = vid;
        listController.setPlayer(this);
        setState(VideoState.Started);
        this.playUrl = playUrl;
        this.cacheFilePath = cacheFilePath;
        UiThreadPool.getInstance().execute(() ->
            resolveProxyUrl(playUrl, vid)
        );
    }

    /**
     * Runs on UiThreadPool; with no proxy the original url is played unchanged. The isPlayable
     * call only feeds the log line.
     */
    private void resolveProxyUrl(String originUrl, long vid){
        String proxyUrl = originUrl;

        HttpProxyCacheServer proxy = AppManger.getInstance().getM().getVideoProxy();
        if (proxy != null) {
            SquareLog.debug("PreLoader", "isPreLoaded position " + position +
                    " id " +playId+
                    " "+ listController.isPlayable(originUrl));
            proxyUrl = proxy.getProxyUrl(originUrl);
        }
        String finalUrl = proxyUrl;
        // Posts back through handler so the view calls leave the pool thread.
        handler.post(() ->
            playResolved(finalUrl, vid)
        );
    }

    private void playResolved(String playUrl, long vid){
        videoView.setVideoPath(playUrl, false, vid);
        videoView.setPlayerRelease(false);
        videoView.start();
    }

    /** Stop */
    public void stop(String reason) {
        // reportOver reads the view's current position and completionCount, so it runs before
        // host.stopPlayback and before the count is cleared.
        log("[" + reason + "] stop position " + position + " count " + completionCount);
        reportOver();

        setState(VideoState.Stopped);
        host.stopPlayback();
        handler.removeCallbacks(effectivePlayReport);

        completionCount = 0;
    }

    public String getPlayId() {
        return playId;
    }

    /** On playing completion */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        // Loops only while Playing: seek to 0, restart and report a fresh play; any player
        // exception is swallowed.
        if (state != VideoState.Playing) {
            return;
        }
        completionCount++;
        log("onComplete, position " + host.getPosition());
        try {
            mp.seekTo(0);
            mp.start();
            reportPlay();
        } catch (Exception ignore){}
    }

    /** On playing error */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        log("onError what " + what);
        errorCount++;
        // errorCount 1 and 2 retry through replay; at 3 the state becomes Error and fresh urls are
        // fetched on UiThreadPool.
        if (errorCount > 2) {
            setState(VideoState.Error);
            host.hideLoading();
            UiThreadPool.getInstance().submit(() -> loadVideo());
            return false;
        }
        replay();
        return false;
    }

    /**
     * Wrapper for submit; fetch failures are swallowed and the result is always null.
     */
    private Object loadVideo() throws Exception {
        try {
            fetchVideo(vid);
        } catch (Exception e) {
        }
        return null;
    }

    private void fetchVideo(long vid) {
        // No-op without network.
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        Pip pip = new Pip(videoView.getContext());
        VideoOneReq videoOneReq = new VideoOneReq(vid);
        Gson gson = new Gson();
        pip.asyncR(pip.getApiReq().getVideoOne(gson.toJson(videoOneReq)), new RspCall<RealRsp<VideoData>>(VideoData.class) {

            @Override
            public void onReturn(RealRsp<VideoData> rsp) {
                // Code V0002 shows a toast and leaves the state at Error.
                if ("V0002".equals(rsp.code)) {
                    ToastUtils.show("此视频已下架，请看下一条吧～");
                } else if (rsp.data != null && rsp.data.getVid() == vid) {
                    videoData.clearReturnedUrl();
                    videoData.setPlayUrl(rsp.data.getOriginPlayUrl());
                    videoData.setH265PlayUrl(rsp.data.getH265PlayUrl());
                    beginPlayback(videoData.getPlayUrl(), videoData.getCompleteUrl(), vid);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof CodeThrowable && "V0002".equals(((CodeThrowable) e).code)) {
                    ToastUtils.show("此视频已下架，请看下一条吧～");
                } else {
                    ToastUtils.show("播放异常，请查看下个视频～");
                }
            }
        });
    }

    /** Replay */
    public void replay(){
        // Deletes the cached file and tells the list the url stopped, so the next attempt is not
        // served the same cached file; skipped until beginPlayback has set both paths.
        if (cacheFilePath != null && playUrl != null) {
            try {
                File file = new File(cacheFilePath);
                file.delete();
            } catch (Exception ignore) {
            }
            listController.notifyPlayStopped(playUrl);
            log("replay, delete cache file");
        }

        // Restarts only if this cell is still the list's last played id; otherwise the retry ends
        // here.
        if (listController.getLastPlayId() != null && listController.getLastPlayId().equals(playId)) {
            beginPlayback(playUrl,cacheFilePath,vid);
        }
    }

    /** On player prepared */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        setState(VideoState.Prepared);
        // muting holds unless debug mode and UGC volume are both on; volume is zeroed only when
        // ClientConfig.isFeatureDisabled() is also true.
        boolean muting = !SettingStore.isDebugMode() || !SettingStore.isUgcVolume(videoView.getContext());
        if (muting && ClientConfig.isFeatureDisabled()) {
            mp.setVolume(0f, 0f);
        }

        // Each prepare reports a play and restarts the effective-play timer.
        reportPlay();
        scheduleEffectivePlay();
    }

    /** Other helper events */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // The first rendered frame moves the state to Playing and notifies the cell's state
        // listener with this position.
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            log("onInfo " + position + " VIDEO_RENDERING_START");
            setState(VideoState.Playing);
            host.reset();
            host.getStateListener().onVideoStateChanged(position);
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            log("onInfo " + position + " MEDIA_INFO_BUFFERING_START");
            // Spinner only before the first loop completes; rebuffers in later loops stay silent.
            if (completionCount == 0 ) {
                host.showLoading();
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            log("onInfo " + position + " MEDIA_INFO_BUFFERING_END");
            host.hideLoading();
            host.hideError();
        }
        return false;
    }

    @Override
    public void handleWeakMessage(Message msg) {

    }

    @Override
    public void onSurfaceCreated() {
        log("onSurfaceCreated, position " + host.getPosition());
    }

    @Override
    public void onSurfaceDestroyed() {
        log("onSurfaceDestroy, position " + host.getPosition());
        // With the surface gone the cover is shown again.
        host.showCover();
    }

    private void reportPlay() {
        LogReporter
                .getInstance()
                .reportEvent("square_video_play", source, host.buildStatsMap());
    }


    private void scheduleEffectivePlay() {
        handler.removeCallbacks(effectivePlayReport);
        // Delay is the configured seconds times 1000; removing first keeps one pending report
        // after repeated prepares.
        handler.postDelayed(effectivePlayReport, ClientConfig.getEffectivePlay(AppManger.getInstance().getApp()) * 1000);
    }


    public void reportOver() {
        // Skipped when nothing played: position 0 and no completed loop.
        if (videoView.getCurrentPosition() != 0 || completionCount > 0) {
            Map<String, Object> params = host.buildStatsMap();
            // duration is whole seconds; play_cnts adds the current fraction rounded to two
            // places: 2 loops plus 12345 of 60000 ms gives 2 + 21/100.0 = 2.21.
            params.put("duration", videoView.getCurrentPosition() / 1000);
            params.put("play_cnts", completionCount + Math.round((double) videoView.getCurrentPosition() / videoView.getDuration() * 100) / 100.0);
            LogReporter
                    .getInstance()
                    .reportEvent("square_video_over", source, params);
        }
    }

    private void log(String text){
        SquareLog.debug("Video","["+TAG+"] "+text);
    }
}
