package com.lorvidor.lazymelon.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.network.app.CheckLatestRsp;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.utilView.UpdateAppDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the new version's APK (CheckLatestRsp.url) as soon as it is made, then opens the
 * system installer on it.
 */
public class ApkDownloadTask {
    private final Context context;
    private final CheckLatestRsp updateInfo;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApkDownloadTask(Context context, CheckLatestRsp updateInfo, UpdateAppDialog dialog) {
        this.context = context.getApplicationContext();
        this.updateInfo = updateInfo;
        if (!updateInfo.isUrlRight()) {
            Toaster.show(this.context, "下载地址错误");
            return;
        }
        Toaster.show(this.context, "开始下载");
        new Thread(this::download, "apk-download").start();
    }

    private void download() {
        File apk = new File(context.getExternalFilesDir(null), updateInfo.getApkName());
        Request request = new Request.Builder().url(updateInfo.getUrl()).build();
        try (Response response = MainApplication.getInstance().getPipClient().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            mainHandler.post(() -> install(apk));
        } catch (Exception e) {
            mainHandler.post(() -> Toaster.show(context, "下载失败"));
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.zalretor.android.jarvis.fileProvider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
