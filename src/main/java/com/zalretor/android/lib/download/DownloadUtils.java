package com.zalretor.android.lib.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file to a local path on the io scheduler; a relative url is resolved against baseUrl.
 * The observer gets the saved file, then onComplete (or onError).
 */
public class DownloadUtils {

    public interface DownloadListener {
        void onProgress(long done, long total);
    }

    private final String baseUrl;
    private final DownloadListener listener;
    private final OkHttpClient client = new OkHttpClient();

    public DownloadUtils(String baseUrl, DownloadListener listener) {
        this.baseUrl = baseUrl;
        this.listener = listener;
    }

    public void download(final String url, final String localPath, Observer observer) {
        Observable.fromCallable(() -> save(url, new File(localPath)))
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    private File save(String url, File file) throws IOException {
        HttpUrl full = HttpUrl.parse(baseUrl).resolve(url);
        try (Response response = client.newCall(new Request.Builder().url(full).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("download failed: " + response.code());
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress(done, total);
                    }
                }
            }
        }
        return file;
    }
}
