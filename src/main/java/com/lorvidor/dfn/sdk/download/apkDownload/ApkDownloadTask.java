package com.lorvidor.dfn.sdk.download.apkDownload;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvidor.dfn.sdk.a.EventReporter;
import com.lorvidor.dfn.sdk.d.AdDownloadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an ad's APK into AdDownloadHelper's cache path, going on from a part already there.
 * It reports to the EventReporter: reportSkip at the start, reportDuration with the whole length,
 * report with the percent, reportWithCode(path, pck, 1) when done, reportWithExtra(percent, message, pck)
 * when the download fails, reportFailure(pck) when cancelled. While paused it waits.
 */
public class ApkDownloadTask extends AsyncTask<String, Integer, String> {
    private final EventReporter reporter;
    private final String pck;
    private final Context context;
    private volatile boolean paused;
    private int percent;
    private String error;

    public ApkDownloadTask(EventReporter reporter, String pck, Context context) {
        this.reporter = reporter;
        this.pck = pck;
        this.context = context;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void cancelDownload() {
        cancel(true);
        reporter.reportFailure(pck);
    }

    @Override
    protected void onPreExecute() {
        reporter.reportSkip(pck);
    }

    @Override
    protected String doInBackground(String... urls) {
        String path = AdDownloadHelper.getCachePath(urls[0]);
        File file = new File(path);
        long done = file.exists() ? file.length() : 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (done > 0 && code == 416) {
                return path;
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            long total = done + connection.getContentLength();
            reporter.reportDuration(pck, total);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    while (paused && !isCancelled()) {
                        Thread.sleep(200);
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0 && (int) (done * 100 / total) != percent) {
                        percent = (int) (done * 100 / total);
                        publishProgress(percent);
                    }
                }
            }
            return path;
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reporter.report(values[0], pck);
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            reporter.reportWithCode(path, pck, 1);
        } else if (error != null) {
            reporter.reportWithExtra(percent, error, pck);
        }
    }
}
