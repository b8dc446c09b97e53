/*
 * Preloads one video into the app's video proxy cache and retries when the play URL answers with a
 * 403. startDownloading runs a VideoDownloader AsyncTask on the current VideoData. After a 403
 * with attempts left, postVideo asks the pip API for fresh video data by id, swaps it in through
 * setVideo and calls startDownloading again. downloadCount, is403 and isDownloading are shared by
 * the main-thread callbacks, the background task and the network callback, and stopDownloading
 * resets them. The listener is called on cancellation, or once a run ends without another retry.
 */
package com.lorvidor.lazymelon.network.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.zalretor.android.lib.pip.req.video.one.VideoOneReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.logging.Logger2;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

/**
 * Description:封装了视频下载过程
 */

public class DownloaderWrapper {
    /**
     * Pending video-detail request from sendVideoOne; stopDownloading cancels it.
     */
    Call<BaseRsp> mCall;
    private VideoDownloader mDownloader;
    private VideoData mVideo;
    private String mOriginalPlayUrl;
    /**
     * Counts finished download attempts. startDownloading does nothing once it exceeds 2, and
     * stopDownloading resets it to 0.
     */
    int downloadCount;
    Pip pip;
    private final int downloadThreshold;
    private DownloaderListener listener;

    /**
     * Static, so all wrappers share it; it maps the first play URL to the replacement URL received
     * after a 403.
     */
    private static ConcurrentHashMap s403UrlMap = new ConcurrentHashMap();
    public static int PRELOAD_ERROR_403 = 8888888;

    Long videoId;

    /**
     * mOriginalPlayUrl is captured only here, so after retries it still holds the first video's
     * URL, which serves as the key in s403UrlMap.
     */
    public DownloaderWrapper(Context cotnext, String url, VideoData video, DownloaderListener listener) {
        mVideo = video;
        if (mVideo != null) {
            mOriginalPlayUrl = mVideo.getPlayUrl();
        }

        this.listener = listener;
        pip = MainApplication.getInstance().getPipClient();
        downloadThreshold = ClientConfig.getVideoPreloadSize(cotnext) * 1024;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean setDownloading) {
        this.isDownloading = setDownloading;
    }

    /**
     * is403 is set in doInBackground and read in onPostExecute; it is cleared at every start and
     * before every retry.
     */
    private boolean is403 = false;
    private boolean isDownloading = false;


    /**
     * Each call builds a new task, because an AsyncTask instance can run only once.
     */
    public void startDownloading() {
        is403 = false;
        // When downloadCount is above 2, nothing runs and the listener gets no callback.
        if (downloadCount > 2)
            return;
        // Anonymous subclass, so the callbacks can reach the wrapper's fields and its listener.
        mDownloader = new VideoDownloader() {

            @Override
            protected void onCancelled() {
                // Runs in place of onPostExecute after a cancel, so downloadCount is not
                // incremented here.
                isDownloading = false;
                if (listener != null) {
                    listener.onCancelled();
                }
            }

            @Override
            protected void onPostExecute(Boolean[] aBoolean) {
                // Example: a URL that keeps returning 403 runs three times; counts 1 and 2 lead to
                // postVideo, and count 3 reaches the listener.
                downloadCount++;
                //403
                if (is403 && downloadCount <= 2) {
                    // On a 403 with attempts left, isDownloading stays true and the listener is not
                    // notified. Fresh video data is fetched and the download restarts.
                    postVideo();
                } else {
                    isDownloading = false;
                    if (listener != null) {
                        listener.onPostExecute(aBoolean);
                    }
                }
            }
        };
        // A single video is passed, so the result array has one entry. execute only schedules the
        // task, so isDownloading is already true before any callback can run.
        mDownloader.execute(mVideo);
        isDownloading = true;
    }

    /**
     * mVideo must be non-null, because the log line reads it. If no task exists, only mCall is
     * cancelled, and the count and flag are not reset.
     */
    public synchronized void stopDownloading() {
        Logger2.error("*********** preload stop " + mVideo.getVid());
        if (mCall != null)
            mCall.cancel();
        if (mDownloader == null)
            return;
        // The disconnect is handed to UiThreadPool so that the caller does not wait on it;
        // cancel(true) then interrupts the task.
        mDownloader.stopConnection();
        mDownloader.cancel(true);
        mDownloader = null;
        isDownloading = false;
        downloadCount = 0;
    }

    public void setVideo(VideoData video) {
        this.mVideo = video;
    }


    /**
     * Background task that, for each VideoData, reads the play URL's status, stops on a 403, and
     * otherwise asks the video proxy to preload the URL. The connection field is shared with
     * stopConnection, so only the most recent connection can be closed from outside.
     */
    public class VideoDownloader extends AsyncTask<VideoData, Integer, Boolean[]> {
        HttpURLConnection connection;

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected final Boolean[] doInBackground(VideoData... videos) {
            // Entries stay null for any video the loop never reaches, because it breaks on a null
            // video, an empty URL, a 403 or an already cached URL.
            Boolean[] isVideoReady = new Boolean[videos.length];
            for (int i = 0; i < videos.length; i++) {
                VideoData item = videos[i];
                if (item == null || TextUtils.isEmpty(item.getPlayUrl())) {
                    break;
                }
                Logger2.error("*********** preload " + item.getVid());
                try {
                    connection = (HttpURLConnection) new URL(item.getPlayUrl()).openConnection();
                    // The connection is used only to read the status code.
                    connection.connect();
                    //403
                    if (connection.getResponseCode() == 403) {
                        // Flags the wrapper so that onPostExecute fetches new video data instead
                        // of reporting to the listener.
                        is403 = true;
                        isVideoReady[i] = false;
                        break;
                    }

                    // already cached: stop here
                    if (MainApplication.getVideoProxy2().isCached(item.getPlayUrl())) {
                        // A cached URL counts as ready, but item.setReady is not called for it.
                        isVideoReady[i] = true;
                        break;
                    }
                    MainApplication.getVideoProxy2().preload(MainApplication.getInstance(), item.getPlayUrl());
                    // Checked after preload returns, so a cancel that arrives during preload marks
                    // the video not ready.
                    if (isCancelled()) {
                        isVideoReady[i] = false;
                    } else {
                        item.setReady(true);
                        isVideoReady[i] = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    isVideoReady[i] = false;
                } finally {
                    // Runs on every path, so each status check closes its connection, even when
                    // preload throws.
                    try {
                        if (connection != null)
                            connection.disconnect();
                    } catch (Exception e) {
                    }
                }
            }

            return isVideoReady;
        }


        /**
         * Used by stopDownloading to close the current connection from another thread while
         * doInBackground may still be using it.
         */
        public void stopConnection() {
            UiThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (connection != null)
                            connection.disconnect();
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    public VideoData getVideo() {
        return mVideo;
    }

    public void setReady(boolean ready) {
        mVideo.setReady(ready);
    }

    public boolean isReady() {

        return mVideo.isReady();

    }

    /**
     * The result of delete is ignored, so the ready flag is cleared even when no file existed.
     */
    public void deleteCache() {
        File file = new File(mVideo.getLocalUrl());
        file.delete();
        mVideo.setReady(false);
    }

    public void increasePlayNum() {
        mVideo.increasePlayNum();
    }

    public String getLocalUrl() {
        return mVideo.getLocalUrl();
    }

    public String getPlayUrl() {
        return mVideo.getPlayUrl();
    }

    public String getLogo() {
        return mVideo.getLogo();
    }

    public long getVid() {
        return mVideo.getVid();
    }


    /**
     * Clears is403 and records the current video's id before asking for fresh details.
     */
    private void postVideo() {
        is403 = false;
        videoId = getVid();
        sendVideoOne();
    }

    private void sendVideoOne() {
        // The request body is the JSON of a VideoOneReq that holds only the video id.
        String value = new Gson().toJson(new VideoOneReq(videoId));
        mCall = pip.getApi().getVideoOne(value);

        RspCall callback = new RspCall<RealRsp<VideoData>>(VideoData.class) {
            @Override
            public void onReturn(RealRsp<VideoData> rsp) {
                // Records a mapping only when the fresh URL is non-empty and differs from the
                // first video's URL.
                if (rsp != null && rsp.data != null && !TextUtils.isEmpty(rsp.data.getPlayUrl())
                        && !TextUtils.equals(rsp.data.getPlayUrl(), mOriginalPlayUrl)) {
                    s403UrlMap.put(mOriginalPlayUrl, rsp.data.getPlayUrl());
                }
                // Without data the retry ends quietly: isDownloading drops to false, but the
                // listener is not called.
                if (rsp == null || rsp.data == null) {
                    isDownloading = false;
                    return;
                }
                // Replaces the video and restarts. downloadCount is kept, so the retry limit
                // counts every attempt.
                setVideo(rsp.data);
                startDownloading();

            }

            @Override
            public void onError(Throwable t) {
                // A failed detail request also ends without a listener callback.
                isDownloading = false;
            }
        };

        pip.asyncRequest(mCall, callback);
    }

    public static void fake403(VideoData playUrl) {
    }

    public static String getPlayUrlWithout403(String playUrl) {
        return playUrl;
    }

}
