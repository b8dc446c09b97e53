/*
 * Resolves a resource to a local file path and publishes it through an RxJava Observable,
 * downloading it with OkHttp when needed. On each subscription the checks run in order. First
 * comes a non-empty cached file at getSourceLocalPath(), checked against the expected MD5 when one
 * is set. Next comes the URL itself, if it names an existing non-empty local file. Otherwise an
 * asynchronous HTTP download is written to the cache path. remoteUrl and md5 are set only by the
 * constructors.
 */
package com.zalretor.comment.view;

import android.text.TextUtils;

import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.pip.Pip;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseSourceProvider implements SourceProvider {

    protected String remoteUrl;
    /**
     * Expected MD5 of the file. When it is null or empty, cached and downloaded files are accepted
     * without a check.
     */
    protected String md5;
    /**
     * Set when a download starts and read back by getDownloadDuration. All subscriptions of one
     * instance share it.
     */
    private long downloadStartTime = 0;
    private double downloadDuration;

    public BaseSourceProvider(String url) {
        remoteUrl = url;
    }

    public BaseSourceProvider(String url, String md5) {
        remoteUrl = url;
        this.md5 = md5;
    }

    @Override
    public Observable<String> fetch() {
        return fetchSource(remoteUrl);
    }

    private Observable<String> fetchSource(final String url) {

        // Nothing runs until subscription, and each subscription repeats the whole lookup.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {

                // 首先读取缓存文件
                final String localPath = getSourceLocalPath();
                File localFile = new File(localPath);
                // A cached file with the wrong MD5 is deleted and reported as an error instead of
                // being downloaded again. A zero-length cached file is deleted, and the lookup
                // goes on as if there were no cache.
                if (localFile.exists()) {
                    if (localFile.length() > 0) {
                        if (TextUtils.isEmpty(md5)) {
                            emitter.onNext(localPath);
                            emitter.onComplete();
                        } else {
                            String md5Local = FileUtils.readFileMd5(localFile);
                            if (md5.equals(md5Local)) {
                                emitter.onNext(localPath);
                                emitter.onComplete();
                            } else {
                                localFile.delete();
                                // Errors are emitted only while the subscriber is still attached,
                                // because RxJava sends errors raised after disposal to its global
                                // error handler.
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Throwable("source error"));
                                }
                            }
                        }
                        return;
                    } else {
                        localFile.delete();
                    }
                }

                if (TextUtils.isEmpty(url)) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new IllegalArgumentException("source empty"));
                    }
                    return;
                }

                // Lets a caller pass a local file path in place of a URL. An existing non-empty
                // file there is emitted as is, without being copied to the cache.
                File urlFile = new File(url);
                if (urlFile.exists() && urlFile.length() > 0) {
                    emitter.onNext(url);
                    emitter.onComplete();
                    return;
                }


                // 时间开始
                downloadStartTime = System.currentTimeMillis();

                Request request = new Request.Builder().url(url).build();

                OkHttpClient httpClient = new Pip(AppManger.getInstance().getApp()).getOkHttpClient();

                // enqueue runs the request on OkHttp's own threads, so the callbacks below emit
                // from a background thread.
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        byte[] buf = new byte[2048];
                        int len;
                        FileOutputStream fos = null;
                        InputStream is = null;
                        File file = new File(localPath);
                        File outFile = null;

                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }

                        // A directory at the cache path would block opening an output stream
                        // there, so it is removed first.
                        if (file.exists() && file.isDirectory()) {
                            file.delete();
                        }

                        try {
                            // A non-2xx status becomes an IOException such as "http 404", which
                            // the catch below handles like any other failure.
                            if (!response.isSuccessful()) {
                                response.close();
                                throw new IOException("http " + response.code());
                            }
                            is = response.body().byteStream();
                            outFile = new File(localPath);
                            fos = new FileOutputStream(outFile);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                            // On an MD5 mismatch the downloaded file is deleted and an empty
                            // string is emitted followed by completion, not an error, so
                            // subscribers must treat "" as a failed fetch.
                            if (TextUtils.isEmpty(md5)) {
                                emitter.onNext(outFile.getAbsolutePath());
                                emitter.onComplete();
                            } else {
                                String md5Local = FileUtils.readFileMd5(file);
                                if (md5.equals(md5Local)) {
                                    emitter.onNext(file.getAbsolutePath());
                                    emitter.onComplete();
                                } else {
                                    emitter.onNext("");
                                    emitter.onComplete();
                                    file.delete();
                                }

                            }

                        } catch (Exception e) {
                            // Removes a partly written file so the next fetch does not find it in
                            // the cache.
                            if (outFile != null) {
                                outFile.delete();
                            }
                            if (!emitter.isDisposed()) {
                                emitter.onError(e);
                            }
                        } finally {
                            try {
                                if (is != null) is.close();
                                if (fos != null) fos.close();
                            } catch (IOException e) {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(e);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Converts the time since downloadStartTime to seconds, truncated to two decimals, and resets
     * both fields. Example: 1537 ms gives 1.537, which RoundingMode.DOWN turns into 1.53.
     */
    private double getDownloadDuration() {
        downloadDuration = System.currentTimeMillis() - downloadStartTime;
        double del = downloadDuration / 1000f;
        downloadStartTime = 0;
        downloadDuration = 0;
        BigDecimal bigDecimal = new BigDecimal(del).setScale(2, RoundingMode.DOWN);
        return bigDecimal.doubleValue();
    }

}
