/*
 * Static helpers that route an ad to its target: a deep link into an installed app, a web landing
 * page, or a download and install of the ad's APK. handleDownload checks install state, network
 * and free space, then compares the cached APK at getCachePath with the server's Content-Length.
 * It then hands an Intent filled by putAdExtras to ApkDownLoadService or NetTipsDialogActivity.
 * installApk opens the package installer and records the install through AdTracker.
 */
package com.lorvidor.dfn.sdk.d;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lorvidor.dfn.sdk.NetTipsDialogActivity;
import com.lorvidor.dfn.sdk.bean.AdInfo;
import com.lorvidor.dfn.sdk.download.apkDownload.ApkDownLoadService;
import com.lorvidor.lazymelon.adstrategy.LandingWebActivity;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.zalretor.android.lib.stone.Folder;
import com.zalretor.android.lib.stone.Stone;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class AdDownloadHelper {

    public static String defaultName = "";
    public static String feedType = "feed";
    public static String splashType = "splash";

    /**
     * Returns the host app's label; a label with no resource id (labelRes 0) makes getString
     * throw, and the catch returns an empty string.
     */
    public static String getAppLabel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageinfo = null;
            packageinfo = pm.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageinfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getAppIcon(Context context) {
        try {
            PackageManager mPackageManager = context.getPackageManager();
            PackageInfo packageInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.applicationInfo.icon;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Fills and returns the same intent. The title extra is the host app label, not the ad's
     * title. A null adInfo leaves only FLAG_ACTIVITY_NEW_TASK and status begin.
     */
    public static Intent putAdExtras(Context context, Intent intent, AdInfo adInfo) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("status", "begin");
        if (adInfo != null) {
            intent.putExtra("brand", adInfo.getBrand());
            intent.putExtra("title", getAppLabel(context));
            intent.putExtra("url", adInfo.getUrl());
            intent.putExtra("size", adInfo.getSize());
            intent.putExtra("svc", adInfo.getSvc());
            intent.putExtra("pck", adInfo.getPck());
            intent.putExtra("req_id", adInfo.getReqId());
            intent.putExtra("mat_id", adInfo.getMatId());
        }
        return intent;
    }

    public static void installApk(Context context, String path, AdInfo adInfo, String placeType) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            Toaster.show(context, "文件不存在");
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.zalretor.android.jarvis.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        // Runs only after startActivity returns. The splash branch needs a non-null adInfo, the
        // feed branch accepts null, and any other placeType records nothing.
        if (TextUtils.equals(placeType, feedType)) {
            AdTracker.trackFeedEvent("sdk_ad_install", "", adInfo);
        } else if (TextUtils.equals(placeType, splashType)) {
            AdTracker.trackSplashEvent("sdk_ad_install", "", adInfo.getReqId(), adInfo.getMatId(), 0, adInfo.getPck());
        }
    }

    /**
     * matId is unboxed into AdInfo, so a null value throws NullPointerException. getRemoteFileSize
     * blocks on the network in the calling thread, and toasts go through showToastOnMain so that
     * any thread can call this method.
     */
    public static void handleDownload(Context context, String packageName, String deepLink, String url, String brand, int size, String svc, String reqId, Long matId, String placeType) {
        if (isPackageInstalled(context, packageName)) {
            // 已经安装，看是否有deepLink
            if (!TextUtils.isEmpty(deepLink)) {
                openUrl(context, deepLink);
            } else {
                showToastOnMain(context, "当前应用已安装");
            }
            return;
        }

        if (!NetworkUtil.isNetworkConnected(context)) {
            showToastOnMain(context, "没有网络连接，请检查网络");
            return;
        }

        String apkUrl = url;
        long localFileSize = getLocalFileSize(apkUrl);
        long httpFileSize = getRemoteFileSize(apkUrl);
        if (!CommonHelper.hasEnoughSpace(Environment.getDataDirectory().getPath(), httpFileSize)) {
            showToastOnMain(context, "磁盘空间不足，无法下载");
            return;
        }

        AdInfo adInfo = new AdInfo();
        adInfo.setBrand(brand);
        adInfo.setUrl(url);
        adInfo.setSize(size);
        adInfo.setSvc(svc);
        adInfo.setPck(packageName);
        adInfo.setReqId(reqId);
        adInfo.setMatId(matId);

        // Example: a remote size of 2048 and a cached size of 2048 bytes start the service with
        // is_ok 1. A remote size of -1 or 0 never matches and falls through to the network-type
        // checks.
        if (httpFileSize > 0 && localFileSize >= httpFileSize) {
            Intent intent = new Intent(context, ApkDownLoadService.class);
            intent.putExtra("is_ok", "1");
            intent.putExtra("placeType", placeType);
            intent = putAdExtras(context, intent, adInfo);
            context.startService(intent);
        } else if (NetworkUtil.getNetworkType(context) == 1) {
            Intent intent = new Intent(context, ApkDownLoadService.class);
            intent.putExtra("is_ok", "0");
            intent.putExtra("placeType", placeType);
            intent = putAdExtras(context, intent, adInfo);
            context.startService(intent);
        } else if (NetworkUtil.getNetworkType(context) > 1) {
            if (!CommonHelper.isRapidClick()) {
                Intent intent = new Intent(context, NetTipsDialogActivity.class);
                intent = putAdExtras(context, intent, adInfo);
                context.startActivity(intent);
            }
        }
    }


    /**
     * The deep link is tried only for an installed package on a splash placement; every other case
     * opens LandingWebActivity. Starting it from the application context requires
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openLandingPage(Context context, String packageName, String deepLink, String url, String title, String reqId, Long matId, String placeType) {
        if (isPackageInstalled(context, packageName)) {
            if (!TextUtils.isEmpty(deepLink) && TextUtils.equals(splashType, placeType)) {
                openUrl(context, deepLink);
                return;
            }
        }
        Intent intent = new Intent(context.getApplicationContext(), LandingWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("req_id", reqId);
        intent.putExtra("mat_id", matId);
        intent.putExtra("placeType", placeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }


    // 只打开非 http/https/ftp 的链接（如 deep link）
    public static void openUrl(Context context, String url) {
        if (!(url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp"))) {
            try {
                Uri uri = Uri.parse(url);
                Intent selfIntent = new Intent(Intent.ACTION_VIEW, uri);
                selfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(selfIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * For min 2 and max 5: nextInt(5) gives 0..4, modulo 4 gives 0..3, and adding 2 gives 2..5. A
     * max of 0 or less makes nextInt throw IllegalArgumentException.
     */
    public static int randomBetween(int min, int max) {
        Random random = new Random();
        return random.nextInt(max) % (max - min + 1) + min;
    }

    // 获取服务器端最新的文件大小
    public static long getRemoteFileSize(String serviceFileUrl) {
        // A GET is sent only to read the headers. getContentLength is -1 when the length is
        // missing or above int range, and an IOException leaves the result at 0.
        long fileSize = 0;
        try {
            URL url = new URL(serviceFileUrl);
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.connect();
            fileSize = httpUrlConnection.getContentLength();
            httpUrlConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileSize;
    }

    // 获取本地下载的件大小
    public static long getLocalFileSize(String fileUrl) {
        // The result stays 0 when the URL has no dot after its first character or when no file
        // exists at getCachePath.
        long dwonload_filesize = 0;
        if (fileUrl.lastIndexOf(".") > 0) {
            String localPath = getCachePath(fileUrl);
            File currentFile = new File(localPath);
            if (currentFile.exists())
                dwonload_filesize = currentFile.length();
        }
        return dwonload_filesize;
    }

    public static String getCachePath(String url) {
        if (url.lastIndexOf(".") < 0) {
            return "";
        }
        String suffix = url.substring(url.lastIndexOf("."));
        String id = Md5Util.md5(url).toLowerCase();
        return ensureFilePath(apkFolder.getStoragePath(), id + suffix);
    }

    /**
     * Returns empty unless filename has a dot after its first character. mkdir makes only the last
     * directory level, and the path is returned even if that fails.
     */
    public static String ensureFilePath(String dir, String filename) {
        String path = "";
        if (filename.lastIndexOf(".") > 0) {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            path = dir + File.separator + filename;
        }
        return path;
    }

    /**
     * Created during class initialization, after the string fields above, from the Stone folder
     * dfn_apk; every path from getCachePath points into it.
     */
    public static final Folder apkFolder = Stone.get().obtainFolder("dfn_apk");

    /**
     * Posts to the main looper so that callers on any thread can show a toast.
     */
    public static void showToastOnMain(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toaster.show(context, msg);
            }
        });
    }
}
