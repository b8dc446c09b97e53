/*
 * Resolves ad URLs and warms a shared video proxy cache for batches of ads, and lets an owner
 * cancel a warm-up in progress. For each AdInfo, DownloadTask opens an HTTP connection to the
 * item's title and checks the response code. Unless the URL is refused or already cached, it asks
 * the ProxyCacheManager proxy to preload that URL. The task keeps only its latest connection in a
 * field, and cancel() reaches that field from another thread through disconnectConnection(). A 403
 * answer is passed back to the controller through its forbidden flag.
 */
package com.lorvidor.dfn.sdk.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorvidor.dfn.sdk.bean.AdInfo;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.IoUtils;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;

import java.io.Closeable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

public class DownloadController {

    public static int DEFAULT_CODE = 8888888;

    /**
     * Raw map from a URL to its replacement URL, read only through resolveUrl.
     */
    private static ConcurrentHashMap urlMap = new ConcurrentHashMap();
    int progress;
    Call<BaseRsp> call;
    private boolean started;
    private boolean forbidden;
    private DownloadTask downloadTask;

    /**
     * Returns the mapped value when the URL is a key, and otherwise returns the input itself. Null
     * or empty input is returned at once without a lookup. For example, with no entry for "u",
     * resolveUrl("u") gives "u".
     */
    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url))
            return url;
        if (urlMap.containsKey(url))
            return (String) urlMap.get(url);
        return url;
    }

    /**
     * Synchronized so two cancels cannot both tear down the same task. The Retrofit call is
     * cancelled even when no task exists. started and progress are reset only when there was a
     * task.
     */
    public synchronized void cancel() {
        if (call != null)
            call.cancel();
        if (downloadTask == null)
            return;
        // Disconnecting before cancel(true) breaks off any network read the background thread may
        // be blocked in. An interrupt alone may not stop such a read.
        downloadTask.disconnectConnection();
        downloadTask.cancel(true);
        downloadTask = null;
        started = false;
        progress = 0;
    }

    /**
     * AsyncTask that takes a batch of AdInfo and returns one Boolean per item, in the same order
     * as the input.
     */
    public class DownloadTask extends AsyncTask<AdInfo, Integer, Boolean[]> {

        /**
         * Written by the background loop and read by disconnectConnection on another thread. It
         * holds only the most recent item's connection.
         */
        HttpURLConnection connection;
        DownloadController owner;

        @Override
        protected Boolean[] doInBackground(AdInfo... params) {
            return download(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        /**
         * Hook that only forwards to the base AsyncTask behaviour. onProgressUpdate routes through
         * it.
         */
        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Entries for items never reached stay null. A null item, a 403 answer or an
         * already-cached URL all end the batch early. For example, params [a, null, c] with a
         * preloaded successfully gives [true, null, null].
         */
        protected final Boolean[] download(AdInfo... params) {
            Boolean[] results = new Boolean[params.length];
            for (int i = 0; i < params.length; i++) {
                AdInfo item = params[i];
                // a missing entry ends the whole batch
                if (item == null) {
                    return results;
                }
                try {
                    // The item's title is used as the URL to open.
                    connection = (HttpURLConnection) (new URL(item.getTitle()).openConnection());
                    connection.connect();
                    int code = connection.getResponseCode();
                    // A 403 marks the owner as forbidden and stops the remaining items.
                    if (code == 403) {
                        owner.forbidden = true;
                        results[i] = false;
                        return results;
                    }
                    // A URL already in the proxy cache counts as success, and the batch stops
                    // there.
                    if (ProxyCacheManager.getInstance().getProxy(AppContextHolder.getAppContext()).isCached(item.getTitle())) {
                        results[i] = true;
                        return results;
                    }
                    ProxyCacheManager.getInstance().getProxy(AppContextHolder.getAppContext()).preload(AppContextHolder.getAppContext(), item.getTitle());
                    // Cancellation is checked only after preload returns, so a cancelled task
                    // still finishes the current preload. The loop then continues and marks the
                    // later items false.
                    if (isCancelled()) {
                        results[i] = false;
                        continue;
                    }
                    // The reported flag is set only for items that were preloaded without being
                    // cancelled.
                    item.setReported(true);
                    results[i] = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    results[i] = false;
                } finally {
                    // The finally block runs on every path, including the early returns, so each
                    // item's connection is disconnected.
                    try {
                        if (connection != null)
                            connection.disconnect();
                    } catch (Exception e) {
                    }
                    IoUtils.closeQuietly((Closeable) null);
                    IoUtils.closeQuietly((Closeable) null);
                    IoUtils.closeQuietly((Closeable) null);
                }
            }
            return results;
        }

        /**
         * Queues the disconnect on UiThreadPool instead of running it inline. A failure during the
         * disconnect is ignored.
         */
        public void disconnectConnection() {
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

}
