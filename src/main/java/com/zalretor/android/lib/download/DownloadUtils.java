package com.zalretor.android.lib.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file (a url relative to baseUrl, or absolute) on the io scheduler; the observer gets the
 * written file, then completes, or the error. A listener, when given, hears the bytes written.
 */
public class DownloadUtils {

    public interface ProgressListener {
        void onProgress(long written, long total);
    }

    private final HttpUrl baseUrl;
    private final ProgressListener listener;
    private final OkHttpClient client = new OkHttpClient();

    public DownloadUtils(String baseUrl, ProgressListener listener) {
        this.baseUrl = HttpUrl.parse(baseUrl);
        this.listener = listener;
    }

    public void download(String url, String path, Observer observer) {
        Observable.fromCallable(() -> {
            HttpUrl target = baseUrl == null ? HttpUrl.parse(url) : baseUrl.resolve(url);
            try (Response response = client.newCall(new Request.Builder().url(target).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new java.io.IOException("download failed: " + response.code());
                }
                File file = new File(path);
                long total = response.body().contentLength();
                long written = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        written += n;
                        if (listener != null) {
                            listener.onProgress(written, total);
                        }
                    }
                }
                return file;
            }
        }).subscribeOn(Schedulers.io()).subscribe(observer);
    }
}
