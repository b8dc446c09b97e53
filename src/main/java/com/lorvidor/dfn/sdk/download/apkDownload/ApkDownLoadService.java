/*
 * Android service that runs APK downloads driven by intents whose "status" extra is "begin",
 * "pause" or "gone". Each download is keyed by package name in three static maps: its AdInfo, its
 * ApkDownloadTask and its custom RemoteViews notification. The AdInfo's type holds a random id
 * that serves as the notification id. Tasks report back through downloadListener, which redraws
 * the notification and sends tracking events chosen by placeType. On success the listener hands
 * the APK to AdDownloadHelper.installApk, and removeTask drops all three map entries. A
 * package-install receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.lorvidor.dfn.sdk.download.apkDownload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lorvidor.dfn.sdk.bean.AdInfo;
import com.lorvidor.dfn.sdk.a.EventReporter;
import com.lorvidor.dfn.sdk.receiver.ApkInstallReceiver;
import com.lorvidor.dfn.sdk.d.AdDownloadHelper;
import com.lorvidor.dfn.sdk.d.AdTracker;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.AppInfoUtils;
import com.zalretor.android.jarvis.R;
import com.lorvidor.lazymelon.util.NetworkUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class ApkDownLoadService extends Service {

    /**
     * The three static maps share package-name keys. They outlive a single service instance, and
     * removeTask clears a key from all of them together.
     */
    public static Map<String, Notification> notificationMap = new HashMap<>();
    public static Map<String, AdInfo> downloadInfoMap = new HashMap<>();
    public static Map<String, ApkDownloadTask> taskMap = new HashMap<>();
    /**
     * Last progress value drawn by updateNotification. It is reset to 0 when a download is
     * cancelled through "gone".
     */
    private int progress = 0;
    private NotificationManager notificationManager;
    /**
     * Shared by every download and overwritten by any intent that carries the extra. Callbacks
     * therefore track with the most recent placeType, not the one the download started with.
     */
    private String placeType = AdDownloadHelper.defaultName;
    private ApkInstallReceiver installReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // The "package" data scheme is required because package-added broadcasts carry a package:
        // URI, so a filter without it would not match them.
        installReceiver = new ApkInstallReceiver();
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        installFilter.addDataScheme("package");
        registerReceiver(installReceiver, installFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts the service, skips all handling.
        if (intent != null) {
            String status = intent.getStringExtra("status");
            String pck = intent.getStringExtra("pck");
            final String isOk = intent.getStringExtra("is_ok");
            if (intent.hasExtra("placeType")) {
                placeType = intent.getStringExtra("placeType");
            }
            switch (status) {
                case "begin":
                    if (TextUtils.isEmpty(pck)) {
                        showToast("包信息不全");
                        return super.onStartCommand(intent, flags, startId);
                    }
                    // A package already in downloadInfoMap is rejected, so the same app is not
                    // downloaded twice at once.
                    if (downloadInfoMap.get(pck) == null) {
                        // The random id becomes the notification id and the base of the
                        // notification's request codes.
                        int type = generateTaskId();
                        final AdInfo info = new AdInfo();
                        info.setType(type);
                        info.setMatId(intent.getLongExtra("mat_id", 0));
                        info.setReqId(intent.getStringExtra("req_id"));
                        info.setAppName(intent.getStringExtra("title"));
                        info.setBrand(intent.getStringExtra("brand"));
                        info.setUrl(intent.getStringExtra("url"));
                        info.setSvc(intent.getStringExtra("svc"));
                        info.setPck(intent.getStringExtra("pck"));
                        info.setSize(intent.getIntExtra("size", 0));
                        // The info is given to the install receiver before any download or install
                        // starts.
                        ApkInstallReceiver.putInfo(pck, info);
                        // When is_ok is "1", the APK at the cached path for the URL is installed
                        // after 800 ms. This path never adds the info to downloadInfoMap or starts
                        // a task.
                        if (!TextUtils.isEmpty(isOk) && "1".equals(isOk)) {
                            //安装apk
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AdDownloadHelper.installApk(ApkDownLoadService.this, AdDownloadHelper.getCachePath(info.getUrl()), info, placeType);
                                }
                            }, 800);
                        } else {
                            startDownload(info);
                        }
                    } else {
                        showToast("下载任务已存在");
                    }
                    break;
                case "pause":
                    // The installed flag is toggled and passed to setPaused. For example, false
                    // (running) becomes true, which pauses the task. A resume attempt with no
                    // network puts the flag back to true and leaves the task paused.
                    if (!TextUtils.isEmpty(pck) && taskMap.get(pck) != null && downloadInfoMap.get(pck) != null) {
                        downloadInfoMap.get(pck).setInstalled(!downloadInfoMap.get(pck).isInstalled());
                        if (!downloadInfoMap.get(pck).isInstalled() && !NetworkUtil.isNetworkConnected(this)) {
                            downloadInfoMap.get(pck).setInstalled(true);
                            showToast("网络连接异常,请稍后重试");
                            break;
                        }
                        taskMap.get(pck).setPaused(downloadInfoMap.get(pck).isInstalled());
                    }
                    break;
                case "gone":
                    if (TextUtils.isEmpty(pck)) {
                        break;
                    }
                    // The task cancels its own download. The map entries are left for the listener
                    // callbacks to clean up.
                    if (taskMap.get(pck) != null) {
                        taskMap.get(pck).cancelDownload();
                        progress = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The info goes into downloadInfoMap before the first notify, because the listener callbacks
     * look it up there. Running on THREAD_POOL_EXECUTOR lets several downloads run at the same
     * time.
     */
    private void startDownload(AdInfo info) {
        info.setInstalled(false);
        downloadInfoMap.put(info.getPck(), info);
        Notification notification = buildNotification(0, info);
        if (notificationManager == null) {
            notificationManager = createNotificationManager();
        }
        notificationManager.notify(info.getType(), notification);
        ApkDownloadTask task = new ApkDownloadTask(downloadListener, info.getPck(), this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info.getUrl());
        taskMap.put(info.getPck(), task);
        notificationMap.put(info.getPck(), notification);
        if (TextUtils.equals(placeType, AdDownloadHelper.feedType)) {
            AdTracker.trackFeedEvent("sdk_ad_app_download_start", "", info);
        } else if (TextUtils.equals(placeType, AdDownloadHelper.splashType)) {
            AdTracker.trackSplashEvent("sdk_ad_app_download_start", "", info.getReqId(), info.getMatId(), 0, info.getPck());
        }
    }

    EventReporter downloadListener = new EventReporter() {

        // Draws progress on a bar of maximum 100 and shows it as text, e.g. 42 becomes "42%".
        // Reports for unknown packages are ignored.
        @Override
        public void report(int progress, String pck) {
            if (downloadInfoMap.get(pck) == null || notificationMap.get(pck) == null) {
                return;
            }
            Notification notification = notificationMap.get(pck);
            notification.contentView.setProgressBar(R.id.apk_down_load_bar, 100, progress, false);
            notification.contentView.setTextViewText(R.id.apk_down_load_progress, progress + "%");
            notificationManager.notify(downloadInfoMap.get(pck).getType(), notification);
        }

        @Override
        public void reportAd(String pck) {
            if (downloadInfoMap.get(pck) != null && notificationMap.get(pck) != null) {
                downloadInfoMap.get(pck).setInstalled(false);
                updateNotification(-1, downloadInfoMap.get(pck), notificationMap.get(pck));
            }
        }

        @Override
        public void reportSkip(String pck) {
            if (downloadInfoMap.get(pck) != null && notificationMap.get(pck) != null) {
                showToast("开始下载");
            }
        }

        // Converts bytes to megabytes with one decimal, e.g. 5,767,168 bytes shows as "（5.5MB）".
        @Override
        public void reportDuration(String pck, long contentLength) {
            float length = (float) contentLength / (1024.0f * 1024.0f);
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            if (downloadInfoMap.get(pck) != null && notificationMap.get(pck) != null) {
                Notification notification = notificationMap.get(pck);
                notification.contentView.setTextViewText(R.id.apk_down_load_package_size, "（" + decimalFormat.format(length) + "MB）");
                notificationManager.notify(downloadInfoMap.get(pck).getType(), notification);
            }
        }

        @Override
        public void reportFailure(String pck) {
            stopForeground(true);
            if (notificationManager != null && downloadInfoMap.get(pck) != null) {
                notificationManager.cancel(downloadInfoMap.get(pck).getType());
            }
            if (taskMap.get(pck) != null) {
                taskMap.get(pck).cancel(true);
            }
            if (TextUtils.equals(placeType, AdDownloadHelper.feedType)) {
                AdTracker.trackFeedEvent("sdk_ad_app_download_clear", "", downloadInfoMap.get(pck));
            } else if (TextUtils.equals(placeType, AdDownloadHelper.splashType)) {
                AdInfo info = downloadInfoMap.get(pck);
                AdTracker.trackSplashEvent("sdk_ad_app_download_clear", "", info.getReqId(), info.getMatId(), 0, info.getPck());
            }
            removeTask(pck);
        }

        @Override
        public void reportError(int progress, String pck) {
            if (downloadInfoMap.get(pck) != null && notificationMap.get(pck) != null) {
                updateNotification(progress, downloadInfoMap.get(pck), notificationMap.get(pck));
            }
        }

        @Override
        public void reportWithCode(String apkPath, String pck, int code) {
            try {
                if (TextUtils.equals(placeType, AdDownloadHelper.feedType)) {
                    AdTracker.trackFeedEvent("sdk_ad_app_download_success", "", downloadInfoMap.get(pck));
                } else if (TextUtils.equals(placeType, AdDownloadHelper.splashType)) {
                    AdInfo info = downloadInfoMap.get(pck);
                    AdTracker.trackSplashEvent("sdk_ad_app_download_success", "", info.getReqId(), info.getMatId(), 0, info.getPck());
                }
                stopForeground(true);
                if (code == 1) {
                    showToast("下载成功");
                }
                if (downloadInfoMap.get(pck) != null) {
                    notificationManager.cancel(downloadInfoMap.get(pck).getType());
                }
                AdDownloadHelper.installApk(ApkDownLoadService.this, apkPath, downloadInfoMap.get(pck), placeType);
                removeTask(pck);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void reportWithExtra(final int what, String extra, final String pck) {
            if (downloadInfoMap.get(pck) != null) {
                if (TextUtils.equals(placeType, AdDownloadHelper.feedType)) {
                    AdTracker.trackFeedEvent("sdk_ad_app_download_failed", "", downloadInfoMap.get(pck));
                } else if (TextUtils.equals(placeType, AdDownloadHelper.splashType)) {
                    AdInfo info = downloadInfoMap.get(pck);
                    AdTracker.trackSplashEvent("sdk_ad_app_download_failed", "", info.getReqId(), info.getMatId(), 0, info.getPck());
                }
                if (extra.contains("Permission denied")) {
                    showToast("请授予存储权限，确保顺利下载");
                } else if (extra.contains("connection abort")) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadInfoMap.get(pck) != null && !downloadInfoMap.get(pck).isInstalled() && taskMap.get(pck) != null && notificationMap.get(pck) != null) {
                                downloadInfoMap.get(pck).setInstalled(true);
                                updateNotification(what, downloadInfoMap.get(pck), notificationMap.get(pck));
                                taskMap.get(pck).setPaused(downloadInfoMap.get(pck).isInstalled());
                                showToast("网络连接异常,请稍后重试");
                            }
                        }
                    }, 5000);
                }
            }
        }

    };

    /**
     * Channel id "9" matches the channel made in createNotificationManager. The pause and cancel
     * intents use request codes type and type+1, e.g. 123456 and 123457, so neither replaces the
     * other.
     */
    public Notification buildNotification(int progress, AdInfo info) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "9");
        builder.setContentTitle(info.getAppName());
        builder.setAutoCancel(false);
        builder.setOngoing(false);
        builder.setShowWhen(true);

        RemoteViews customView = new RemoteViews(getPackageName(), R.layout.ad_down_progress_view);
        //下载cancel和pause action
        buildPendingIntent(customView, "pause", info.getType(), R.id.apk_down_load_pause, info);
        PendingIntent gone = buildPendingIntent(customView, "gone", info.getType() + 1, R.id.apk_down_load_cancel, info);

        customView.setProgressBar(R.id.apk_down_load_bar, 100, progress, false);
        customView.setTextViewText(R.id.apk_down_load_title, TextUtils.isEmpty(info.getAppName()) ? "" : info.getAppName());
        customView.setTextViewText(R.id.apk_down_load_package, TextUtils.isEmpty(info.getBrand()) ? "" : info.getBrand());
        customView.setTextViewText(R.id.apk_down_load_title, AppInfoUtils.getAppName(this));
        // The size is divided by 1024 and shown with one decimal, e.g. 5632 shows as "5.5".
        float length = (float) info.getSize() / (1024.0f);
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        customView.setTextViewText(R.id.apk_down_load_package_size, "（" + decimalFormat.format(length) + "MB）");

        builder.setContent(customView);
        // Dismissing the notification sends the "gone" intent, which cancels the download.
        builder.setDeleteIntent(gone);
        builder.setSmallIcon(AdDownloadHelper.getAppIcon(this));
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        builder.setVibrate(new long[]{0});
        builder.setSound(null);
        return builder.build();
    }

    /**
     * 该方法用于创建并返回NotificationManager
     *
     * @return NotificationManager
     * @see NotificationManager
     */
    protected NotificationManager createNotificationManager() {
        // On Android O and later, posting needs a channel. The group and the silent channel "9"
        // are created each time this runs, and re-creating an existing channel does not fail.
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannelGroup(new NotificationChannelGroup("V8SP_0", "V8音视频"));
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("9", "APK下载", importance);
            mChannel.setDescription("APK下载");
            mChannel.setGroup("V8SP_0");
            mChannel.setShowBadge(true);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{0});
            mChannel.setSound(null, null);
            manager.createNotificationChannel(mChannel);
        }
        return manager;
    }

    /**
     * With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code gets these
     * extras instead of a new one being made.
     */
    private PendingIntent buildPendingIntent(RemoteViews customView, String status, int requestCode, int customId, AdInfo info) {
        Intent cancelIntent = new Intent(this, ApkDownLoadService.class);
        cancelIntent.putExtra("status", status);
        cancelIntent.putExtra("pck", info.getPck());
        PendingIntent cancelPendingIntent = PendingIntent.getService(this, requestCode, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        customView.setOnClickPendingIntent(customId, cancelPendingIntent);
        return cancelPendingIntent;
    }

    /**
     * A progress of -1 leaves the bar untouched. The button label comes from the installed flag:
     * "继续" when it is set and "暂停" when it is not. Locking the notification keeps concurrent
     * callbacks from interleaving edits to its RemoteViews.
     */
    protected void updateNotification(int progress, AdInfo info, Notification notification) {
        try {
            synchronized (notification) {
                if (progress != -1) {
                    notification.contentView.setProgressBar(R.id.apk_down_load_bar, 100, progress, false);
                    this.progress = progress;
                }
                notification.contentView.setTextViewText(R.id.apk_down_load_pause, info.isInstalled() ? "继续" : "暂停");
                notificationManager.notify(info.getType(), notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        for (String key : taskMap.keySet()) {
            taskMap.get(key).cancel(true);
        }
        downloadInfoMap.clear();
        notificationMap.clear();
        unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts to the main looper so worker-thread callbacks can show toasts.
     */
    public void showToast(final String txt) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toaster.show(getApplicationContext(), txt);
            }
        });
    }

    /**
     * Draws ids between 100000 and 999999 until one is not used by any download in
     * downloadInfoMap.
     */
    private int generateTaskId() {
        while (true) {
            int random = AdDownloadHelper.randomBetween(100000, 999999);
            boolean used = isIdUsed(random);
            if (!used) {
                return random;
            }
        }
    }

    private boolean isIdUsed(int id) {
        boolean select = false;
        for (String pack : downloadInfoMap.keySet()) {
            if (id == downloadInfoMap.get(pack).getType()) {
                select = true;
            }
        }
        return select;
    }

    /**
     * Drops the package from all three maps. Keys that are absent are skipped.
     */
    private void removeTask(String pck) {
        if (downloadInfoMap.get(pck) != null) {
            downloadInfoMap.remove(pck);
        }
        if (taskMap.get(pck) != null) {
            taskMap.remove(pck);
        }
        if (notificationMap.get(pck) != null) {
            notificationMap.remove(pck);
        }
    }
}
