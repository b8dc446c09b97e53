package com.lorvidor.lazymelon;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.danikula.videocache.HttpProxyCacheServer;
import com.liulishuo.filedownloader.FileDownloader;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.lorvidor.lazymelon.commonlib.SettingStore;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.zalretor.login.wechat.WXShareManager;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.pip.api.BaseUrl;
import com.lorvidor.lazymelon.uikit.UiKit;
import com.lorvidor.lazymelon.util.database.AppDatabase;
import com.zalretor.android.b703.modules.ModuleManager;
import com.zalretor.android.foundation.Foundation;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.SpeedyConfig;
import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.seele.inject.SeeleInjector;

import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.android.lib.core.base.param.ReportItemData;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.OkHttpClient;

/**
 * The video app's Application: device ids, channel, version, the Speedy API and Pip client, ARouter,
 * and the host callbacks AppManger hands to the shared libraries.
 */
public class MainApplication extends Application implements AppManger.Callback, AppManger.NetCallback, Configuration.Provider {
    /** Held while ARouter initialises; navigation waits on it. */
    public static final Object lock = new Object();
    /** Guards the app's databases: readers against the cleaners that delete rows. */
    public static final ReentrantReadWriteLock dbLock = new ReentrantReadWriteLock();
    public static volatile boolean arouterInited = false;
    public static volatile boolean initDone = false;
    public static long lastTokenTime;
    public static String qaidValue;

    private static MainApplication sInstance;
    private static HttpProxyCacheServer videoProxy;

    public volatile boolean tokenReady;

    private Pip pipClient;
    private long launchStart;
    private long launchDuration;
    private String tabSource = "normal";
    private String pageSource;
    private int fromType;
    private int adTimes;
    private int commentCount;
    private int likeCount;
    private String deviceToken;
    private String userKey;

    public static MainApplication getInstance() {
        return sInstance;
    }

    public static Application getApp() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        launchStart = System.currentTimeMillis();
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        AppContextHolder.setAppContext(this);
        PackageChecker.setPackageName(getPackageName());
        UiThreadPool.getInstance().init(new UiThreadPool.ExecutorConfig().setExecutor(null));
        registerActivityLifecycleCallbacks(ForegroundTracker.getInstance(this));
        SeeleInjector.getInstance().init(this);
        WorkManager.getInstance(this);
        SettingStore.initPrefs();
        UiKit.builder(this).setDebug(isDebug());
        AppDatabase.getInstance().open(this);
        Foundation.get().active(this);
        AppManger.getInstance().initApp(this);
        AppManger.getInstance().setCallback(this);
        AppManger.getInstance().setNetCallback(this);
        WXShareManager.getInstance().init(this);
        FileDownloader.setup(this);
        ModuleManager.getInstance().init(this);
        keepOriginChannel();
        initSpeedy();
        pipClient = new Pip(this);
        tokenReady = TicketManager.get().hasToken();
        if (isMainProcess()) {
            new Thread(MainApplication::initArouter, "arouter-init").start();
        }
        launchDuration = System.currentTimeMillis() - launchStart;
    }

    private void initSpeedy() {
        SpeedyConfig config = new SpeedyConfig();
        config.baseUrl = BaseUrl.getUrl(this);
        config.isHttps = ClientConfig.getUsedHttps(this) == 1;
        Speedy.get().activeApi(this, config);
        SpeedyConfig logConfig = new SpeedyConfig();
        logConfig.baseUrl = config.baseUrl;
        logConfig.isHttps = config.isHttps;
        Speedy.get().activeLog(this, logConfig);
    }

    public static void initArouter() {
        synchronized (lock) {
            if (!arouterInited) {
                if (sInstance.isDebug()) {
                    ARouter.openLog();
                    ARouter.openDebug();
                }
                ARouter.init(sInstance);
                arouterInited = true;
            }
        }
    }

    public Pip getPipClient() {
        return pipClient;
    }

    public Pip getPip() {
        return pipClient;
    }

    /** The OkHttp client of the app's API, for requests made outside Retrofit. */
    public OkHttpClient getHttpClient() {
        return Speedy.get().getNormalOkHttpClient();
    }

    public static HttpProxyCacheServer getVideoProxy2() {
        synchronized (MainApplication.class) {
            if (videoProxy == null) {
                videoProxy = new HttpProxyCacheServer(sInstance);
            }
            return videoProxy;
        }
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("main_application", Context.MODE_PRIVATE);
    }

    /** The device id the foundation layer keeps. */
    public String getUdid() {
        return Foundation.get().getUdid();
    }

    /** The same device id: the one the server registers (device add) and keys answers with. */
    public String getUdid2() {
        return getUdid();
    }

    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    private String metaData(String key) {
        try {
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The channel (pcid) this package was built for: the manifest's UMENG_CHANNEL, else "default". */
    public String getChannelName() {
        String channel = metaData("UMENG_CHANNEL");
        return TextUtils.isEmpty(channel) ? "default" : channel;
    }

    /** The channel of the first install, kept across updates. */
    public String getOriginChannelName() {
        return prefs().getString("origin_channel", getChannelName());
    }

    private void keepOriginChannel() {
        if (!prefs().contains("origin_channel")) {
            prefs().edit().putString("origin_channel", getChannelName()).apply();
        }
    }

    /** Replaces an origin channel of "default" with this package's channel, once it has one. */
    public void fetchOriginPcid() {
        String channel = getChannelName();
        if (!"default".equals(channel) && "default".equals(prefs().getString("origin_channel", "default"))) {
            prefs().edit().putString("origin_channel", channel).apply();
        }
    }

    public String getCarrierName() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public String getApkModifiedTime() {
        return String.valueOf(new File(getApplicationInfo().sourceDir).lastModified());
    }

    /** Server clock minus local clock, in milliseconds (0 before any server time arrived). */
    public long getServerTimeOffsetMillis() {
        return Speedy.serverTime <= 0 ? 0 : (Speedy.serverTime - Speedy.localTime) * 1000;
    }

    public boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    /** Low-RAM devices skip the splash picture. */
    public boolean isSpecialDevice() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    public String getPhoneLoginMode() {
        return ClientConfig.getFlashLogin();
    }

    public boolean isPhoneLoginEnabled() {
        return "1".equals(ClientConfig.getFlashLogin());
    }

    public long getLaunchDuration() {
        return launchDuration;
    }

    public void resetLaunchTimes() {
        launchDuration = 0;
    }

    public String getTabSource() {
        return tabSource;
    }

    public void setTabSource(String tabSource) {
        this.tabSource = tabSource;
    }

    public String getPageSource() {
        return pageSource;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getAdTimes() {
        return adTimes;
    }

    public void setAdTimes(int adTimes) {
        this.adTimes = adTimes;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    // AppManger.NetCallback: the host's screens that the shared libraries open.

    @Override
    public void gotoProfile(long mid, Context context) {
        UserProfileActivity.start(context, mid);
    }

    @Override
    public void gotoReport(List<ReportItemData> reportItemData, long mid, int source, Context context) {
        UserReportActivity.start(source, String.valueOf(mid), context, reportItemData);
    }

    @Override
    public void gotoLogin(Context context) {
        LoginManager2.getInstance().login(new LoginKey());
    }

    // AppManger.Callback: what the shared libraries ask of the host.

    @Override
    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    @Override
    public String getToken() {
        return TicketManager.get().fetchToken().getToken();
    }

    @Override
    public String getApplicationId() {
        return getPackageName();
    }

    @Override
    public String getChannelName_() {
        return getChannelName();
    }

    @Override
    public String getOriginChannelName_() {
        return getOriginChannelName();
    }

    @Override
    public String getUdid_() {
        return getUdid2();
    }

    @Override
    public String getPrivatePolicyUrl() {
        return "https://www.vendor.example/ContentAgreement.html?brand=v82";
    }

    @Override
    public String getUserAgreementUrl() {
        return "https://license.vendor.example/agreement-4.0.0_gc.html?brand=v82";
    }

    @Override
    public String getUploadUrl() {
        return BaseUrl.getUrl(this);
    }

    @Override
    public String getProvidersName_() {
        return getPackageName() + ".fileprovider";
    }

    @Override
    public boolean isDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public HttpProxyCacheServer getVideoProxy() {
        return getVideoProxy2();
    }

    @Override
    public String getWxId() {
        String id = metaData("WX_APP_ID");
        return id == null ? "" : id;
    }

    @Override
    public String getWxSecret() {
        String secret = metaData("WX_APP_SECRET");
        return secret == null ? "" : secret;
    }

    @Override
    public boolean isQuickLogin() {
        return isPhoneLoginEnabled();
    }

    /** Drops the shut-down video cache proxy; getVideoProxy2 makes a new one when next asked. */
    public void releaseVideoProxy() {
        synchronized (MainApplication.class) {
            videoProxy = null;
        }
    }

    /** The app's API client (the same Pip as getPipClient()). */
    public Pip getNetClient() {
        return pipClient;
    }

    /** WorkManager starts on demand with this (no WorkManagerInitializer provider is declared). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /** The package's "melta" meta-data, handed on to the UGC editor module (null when absent). */
    public String getMelta() {
        return metaData("melta");
    }
}
