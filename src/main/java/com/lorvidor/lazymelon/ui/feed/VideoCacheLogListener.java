/*
 * Passes video proxy cache callbacks for one VideoData to a VideoLogMonitor. Download speed is
 * forwarded as is, and cache progress above 97 percent marks buffering as finished. Proxy errors
 * are mapped to error codes and recorded. The play source is read from PlaySourceTracker at
 * construction and can be replaced by setPlaySource before an error is recorded. Request-error and
 * dispatch callbacks do nothing.
 */
package com.lorvidor.lazymelon.ui.feed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.danikula.videocache.ProxyCacheException;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.param.videolog.VideoLogMonitor;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.PlaySourceTracker;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.io.File;

public final class VideoCacheLogListener implements com.danikula.videocache.CacheListener, com.danikula.videocache.HttpProxyCacheServer.ProxyListener {
    /**
     * Sent with each record made by reportError; not final, because setPlaySource may swap it
     * after construction.
     */
    private EMConstant.VideoPlaySource playSource;

    private final VideoLogMonitor logMonitor;
    private final VideoData videoData;

    public VideoCacheLogListener(VideoLogMonitor logMonitor, VideoData videoData) {
        playSource = PlaySourceTracker.getPlaySource();
        this.logMonitor = logMonitor;
        this.videoData = videoData;
    }

    @Override
    public void onRequestError(String errorText, final String apiName, final String traceData, final int errCode,
                  final int resendCount, final Exception exception) {

    }

    @Override
    public void onDownloadSpeed(String currentUrl, final double currentSpeed, final long currentSize) {
        logMonitor.onBufferDownloadSpeed(currentUrl, currentSpeed, currentSize);
    }

    @Override
    public void onDispatch(String url, String dispatchedUrl, final long speed, final int tryCount,
                  final Exception exception, final boolean isCompleted) {
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, final int percentsAvailable) {

        // Strictly above 97, so only 98 to 100 percent counts as finished.
        if (percentsAvailable > 97 && logMonitor != null) {
            logMonitor.setBufferFinish();
        }
    }

    @Override
    public void onProxyError(ProxyCacheException e) {
        reportError(e);
    }

    private void reportError(ProxyCacheException e) {
        // Network state is checked first: if network info exists but is not connected and the code
        // is below 2000, only errt "2006" is set and the method returns without calling
        // doNewRecord; a null active network falls through to the code-based handling.
        ConnectivityManager connectivityManager = (ConnectivityManager)
                MainApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null &&
                    activeNetworkInfo.getState() != NetworkInfo.State.CONNECTED &&
                    e.getCode() < 2000) {
                logMonitor.setErrt("2006");
                return;
            }
        }

        // Codes 2005 and 3000 are also stored through setVErrt; all other codes only reach setErrt
        // below.
        switch (e.getCode()) {
            case 2005:
            case 3000:
                logMonitor.setVErrt(e.getCode());
                break;

            default:
                break;
        }

        // Code 4000 carries a free-text reason, which is attached as extra when it is non-empty.
        if (e.getCode() == 4000 && !TextUtils.isEmpty(e.getUnknownReason())) {
            logMonitor.setExtra(e.getUnknownReason());
        }
        logMonitor.setErrt(e.getCode() + "");
        // Only 3000 counts as a play error; for example, code 2005 gives setVErrt(2005),
        // setErrt("2005") and doNewRecord(playSource, false).
        boolean isPlayError = e.getCode() == 3000;
        logMonitor.doNewRecord(playSource, isPlayError);
    }

    public void setPlaySource(EMConstant.VideoPlaySource playSource) {
        this.playSource = playSource;
    }
}
