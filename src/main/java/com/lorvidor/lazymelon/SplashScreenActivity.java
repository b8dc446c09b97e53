/*
 * Runs the app's launch screen: it starts background work, gets through the permission and
 * device-registration steps, shows an optional timed splash picture, then opens the main screen or
 * a push or ad target. onCreate logs a cold start and starts the H265 check, a one-time feed
 * prefetch held under the static videoFeedLock, and a clipboard link read. A launch that is not
 * the task root is either routed straight to main (push) or finished. Otherwise initFirstStart
 * requests permissions, then onPermissionStepDone registers the device and calls navigateToPlay.
 * navigateToPlay fetches splash data within 2.5 s, and handleSplash either runs a countdown
 * through message 101 or goes home. navigateToMain only proceeds once the permission, device,
 * splash and isCanGoMain flags line up; onResume and onPause toggle isCanGoMain.
 */
package com.lorvidor.lazymelon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DebugLogger;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.commonlib.SchedulerTransformer;
import com.lorvidor.lazymelon.commonlib.StackTraceUtil;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.debug.PowerInfoSwitch;
import com.lorvidor.lazymelon.h265.H265Info;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.network.app.DeviceAddReq;
import com.lorvidor.lazymelon.network.app.DeviceAddReqWrapper;
import com.lorvidor.lazymelon.network.app.UpdateImeiReq;
import com.lorvidor.lazymelon.network.video.feed.VideoFeedReq;
import com.zalretor.android.lib.pip.req.video.one.VideoOneReq;
import com.lorvidor.lazymelon.param.SplashResponse;
import com.lorvidor.lazymelon.param.log.AppStartComplete;
import com.lorvidor.lazymelon.param.log.NotificationEvent;
import com.lorvidor.lazymelon.param.log.PageLoadEmpty;
import com.lorvidor.lazymelon.param.log.PageLoadFailed;
import com.lorvidor.lazymelon.param.log.PageLoadSuccess;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.pip.api.ApiService;
import com.lorvidor.lazymelon.pushtoken.PushTokenManager;
import com.lorvidor.lazymelon.push2.ClipboardLaunchHandler;
import com.lorvidor.lazymelon.push2.PushTarget;
import com.lorvidor.lazymelon.util.AppLifecycleUtil;
import com.lorvidor.lazymelon.util.AppStartReporter;
import com.lorvidor.lazymelon.util.AudioTipTracker;
import com.lorvidor.lazymelon.util.DeviceRegister;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.lorvidor.lazymelon.util.PermissionUtil;
import com.lorvidor.lazymelon.util.PlaySourceHolder;
import com.lorvidor.lazymelon.util.SplashManager;
import com.lorvidor.lazymelon.utilView.RequestPermissionDialog;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.analysis.analyzer.SensorCollector;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.service.SecurityClient;
import com.zalretor.cloud.fetch.CloudFetchManager;
import com.zalretor.comment.view.SourceProviderSplashImpl;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SplashScreenActivity extends FragmentActivity {
    private static final String TAG = "splash_dev";
    private static final String QAID = "default";

    /**
     * Static so that the static reportColdStart can read it; it is reassigned on every onCreate
     * before reportColdStart is called.
     */
    public static SharedPreferences sharedPrefs;
    /**
     * Set to this activity in onPause and cleared in onDestroy.
     */
    public static Context activeActivity; //保存当前的启动页Activity
    /**
     * Locked on the thread that starts the first feed prefetch in onCreate, and released in that
     * request's success or error callback.
     */
    public static Lock videoFeedLock = new ReentrantLock();
    /**
     * Process-wide guard: only the first SplashScreenActivity created in the process starts the
     * feed prefetch.
     */
    public static boolean preFetchStarted = false;
    /**
     * Set only when an H265 response arrives, so a failed request is tried again on a later
     * onCreate.
     */
    private static boolean h265Checked = false;
    /**
     * Feed array from the prefetch; it is cleared on every onCreate, so after the first start in a
     * process it stays null unless a new prefetch fills it.
     */
    public static VideoData[] preloadedVideos = null;
    /**
     * Becomes 1 once Glide has delivered the splash picture and the show event has been reported.
     */
    public static int splashAdShown = 0;
    /**
     * True once navigateToPlay has run; maybeNavigateOnClick and the first gate in navigateToMain
     * depend on it.
     */
    boolean isNavigateToPlay = false;
    /**
     * True after a successful device-add, a cached earlier success, or the second failed
     * device-add attempt.
     */
    boolean isDeviceAddSuccess = false;
    private boolean feedRequestFailed = false;
    /**
     * While true, navigateToMain stops; it is cleared by navigateToPlay, by handleSplash and by
     * message 105.
     */
    private boolean isNeedShowAd;
    /**
     * Makes the main-screen open in navigateToMain's error path run at most once per activity.
     */
    private boolean isMainOpened;
    /**
     * Launch timestamp used by the start reports; onCreate sets it twice, and the async
     * reportAppStart reads whatever value it holds when it runs.
     */
    private long startTime = 0;
    /**
     * Set true once the permission step ends, whether the user granted or denied, or the dialog
     * was skipped.
     */
    private boolean permissionGranted = false;
    /**
     * Drives the countdown (message 101) and the ad timeout (message 105); it holds the activity
     * only weakly.
     */
    private Handler handler = new WeakActivityHandler(this);
    /**
     * Seconds left on the splash countdown; 0 means no countdown has been started.
     */
    private int countdown = 0;
    private boolean permissionDone = true;
    private ArrayList<VideoData> videoList;
    private SplashResponse splashResponse;
    private ImageView splashImage;
    private TextView countdownText;
    private FrameLayout countdownLayout;
    private RelativeLayout adContainer;
    private FrameLayout sloganLayout;
    private long splashStartTime;
    /**
     * True while a timed splash picture is up; until splashShown is also true, navigateToMain
     * refuses to leave.
     */
    private boolean displaySplash;
    private Disposable splashDisposable;
    /**
     * Set when the countdown runs out or the user taps skip, which releases the splash gate in
     * navigateToMain.
     */
    private boolean splashShown;
    /**
     * Last gate in navigateToMain: onPause clears it and onResume sets it, so navigation only
     * happens while the activity is in the foreground.
     */
    private boolean isCanGoMain = false;
    Pip pipClient;
    private Context appContext;
    /**
     * Counts onResume calls; from the second resume on, onResume navigates home.
     */
    private int resumeCount;
    private boolean adTimedOut = false;
    private boolean isAdShow = false; //广告是否展示了

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset per instance so the once-only guard in navigateToMain's error path starts closed.
        isMainOpened = false;
        // Turns off the enter animation; it is called again after super.onCreate.
        overridePendingTransition(0, 0);
        // sharedPrefs must be assigned before reportColdStart below, which reads it statically.
        sharedPrefs = getSharedPreferences("SETTING", Activity.MODE_PRIVATE);

        // Cold-start work runs only when AppLifecycleUtil reports no live activities.
        if (AppLifecycleUtil.getInstance().getActivityCount() <= 0) {
            reportColdStart();
            try {
                Intent intent = getIntent();
                // The start log is skipped only for an intent flagged isFromPush whose data URI
                // starts with "lazypush"; any other non-null intent passes this test.
                if (intent != null
                        && (!intent.getBooleanExtra("isFromPush", false)
                        || intent.getData() == null || !intent.getData().toString().startsWith("lazypush"))) {
                    // Intents carrying a push_id longer than 3 characters are also kept out of the
                    // start log.
                    if (intent.getStringExtra("push_id") == null
                            || intent.getStringExtra("push_id").length() <= 3) {
                        String from = "";
                        String vid = "";
                        if (null != intent.getData()
                                && intent.getData().toString().length() > 0) {
                            try {
                                from = Uri.parse(intent.getData().toString())
                                        .getQueryParameter("from");
                                vid = Uri.parse(intent.getData().toString())
                                        .getQueryParameter("vid");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        startTime = System.currentTimeMillis();
                        postAppStartLog(TextUtils.equals("sns", from), vid);
                        AppLifecycleUtil.getInstance().flushUsage();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        appContext = this.getApplicationContext();

        overridePendingTransition(0, 0);
        DebugLogger.logDebugOnEmptyTag(TAG, "SplashScreenActivity onCreate");
        super.onCreate(savedInstanceState);
        DebugLogger.logDebugOnEmptyTag(TAG, "SplashScreenActivity onCreate 111");
        videoList = new ArrayList<>();

        //在onCreate里判断h265的支持情况
        UiThreadPool.getInstance().execute(this::runH265Check);

        // Cleared before the guarded prefetch; when preFetchStarted is already true nothing
        // refills it in this call.
        preloadedVideos = null;
        //open app, and start to fetch video data
        if (!preFetchStarted) {
            // The flag is set and the lock taken on this thread before the request thread starts,
            // so the lock is already held while the request is in flight.
            preFetchStarted = true;
            videoFeedLock.lock();
            new Thread(this::runPreFeedRequest).start();
        }

        // submit is used because saveUserKey is a value-returning task; its null result is
        // ignored.
        UiThreadPool.getInstance().submit(SplashScreenActivity::saveUserKey);
        UiThreadPool.getInstance().execute(this::initSdkOnSplash);
        DebugLogger.logDebugOnEmptyTag(TAG, "SplashScreenActivity onCreate 222");

        // A splash launched on top of an existing task does not show; a push launch goes straight
        // to main, any other launch just closes.
        if (!isTaskRoot()) {
            //当前类非Task最底层的根Activity
            if (getIntent().getBooleanExtra("isFromPush", false)) {
                // isCanGoMain is opened only for this call so that navigateToMain's last gate lets
                // it through, then it is closed again.
                isCanGoMain = true;
                navigateToMain();
                isCanGoMain = false;
                return;
            }
            finish();
            return;
        }

        // Reached only for the task root, so the clipboard is read and cleared only on a real
        // launch.
        UiThreadPool.getInstance().execute(SplashScreenActivity.this::readClipboardLink);

        Intent splashIntent = getIntent();
        if (splashIntent != null) {
            // Push launches never wait for the splash ad; other launches wait when the client
            // config turns the splash ad on.
            if (splashIntent.getBooleanExtra("isFromPush", false)) {
                isNeedShowAd = false;
            } else {
                isNeedShowAd = ClientConfig.isShowSplashAd() == 1;
            }
        }

        setupFullscreenWindow();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        setContentView(R.layout.activity_splash_screen);
        bindViews();
        DebugLogger.logDebugOnEmptyTag(TAG, "SplashScreenActivity onCreate 333");
        pipClient = MainApplication.getInstance().getPipClient();

        // Resets the audio tip state on every launch.
        sharedPrefs.edit().putBoolean("audio_tip_show", false).apply();
        AudioTipTracker.getInstance().clear();

        startTime = System.currentTimeMillis();

        splashStartTime = System.currentTimeMillis();
        DebugLogger.logDebugOnEmptyTag(TAG, "SplashScreenActivity onCreate 444");
        // Without a Pip client the whole permission, device and splash chain never starts from
        // onCreate.
        if (pipClient != null) {
            initFirstStart(0, RequestPermissionDialog.Result.OK);
        }

        DebugLogger.logDebugOnEmptyTag(TAG, "SplashScreenActivity onCreate 555");
    }

    private void runH265Check() {
        checkH265Support();
    }

    private void runPreFeedRequest() {
        preloadVideoFeed();
    }

    /**
     * Builds the user key as the security token (or "" if null) plus "_" plus the vendor name; for
     * example token "abc" and vendor "v" give "abc_v". Any exception is printed and no key is set.
     */
    private static Object saveUserKey() throws Exception {
        try {
            String userKey = SecurityClient.getInstance().getSecurityToken();
            userKey = (userKey == null ? "" : userKey) +
                    "_" + SecurityClient.getInstance().getVendorName();
            MainApplication.getInstance().setUserKey(userKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initSdkOnSplash() {
        UserInfoManager.migrateLegacyUserInfo(this);
    }

    private void readClipboardLink() {
        // Reads the clipboard text, hands it to ClipboardLaunchHandler, then replaces the clip
        // with empty plain text so the same link is not picked up on the next launch.
        ClipboardManager clipboard =
                (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            CharSequence text = clipboard.getText();
            String url = text == null ? null : text.toString();
            if (null != url) {
                ClipboardLaunchHandler clip = new ClipboardLaunchHandler();
                clip.loadClipboardData(url);
                ClipData clipData = ClipData.newPlainText(null, "");
                clipboard.setPrimaryClip(clipData);
                // When the clipboard held a launch link, the play source is marked as H5.
                if (ClipboardLaunchHandler.hasPendingLaunch()) {
                    PlaySourceHolder.setSourceH5();
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Records when the window was attached into a shared counter.
        EMConstant.requestCounter = System.currentTimeMillis();
    }

    protected void setupFullscreenWindow() {
        // On Lollipop and later the layout extends under a transparent status bar; on KitKat the
        // status bar is made translucent instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void navigateToMain() {
        DebugLogger.logDebug("toMainFeed 111, " +
                "permissionGranted = " +permissionGranted + "\n" +
                ", isNavigateToPlay = " + isNavigateToPlay + "\n" +
                ", isDeviceAddSuccess = " + isDeviceAddSuccess + "\n" +
                ", displaySplash = " + displaySplash + "\n" +
                ", splashShown = " + splashShown + "\n" +
                ", isAdShow = " + isAdShow + "\n" +
                ", isNeedShowAd = " +isNeedShowAd + "\n" +
                ", isCanGoMain = " + isCanGoMain);
        // First gate: for the task root, it waits until the permission step is done or both
        // navigateToPlay and the device-add step have finished.
        if (isTaskRoot() && !permissionGranted && (!isNavigateToPlay || !isDeviceAddSuccess)) {
            return;
        }

        // Second gate: a splash picture that is up keeps the screen until the countdown ends or
        // the user taps skip.
        if (displaySplash && !splashShown) {
            return;
        }

        // Third gate: a pending ad, or an activity not in the foreground, blocks navigation;
        // onResume calls back in later.
        if (isAdShow || isNeedShowAd || !isCanGoMain) {
            return;
        }

        // Stops the countdown and ad timeout so they cannot trigger a second navigation.
        handler.removeCallbacksAndMessages(null);
        // A push target emitted by the handler opens directly; the main screen is opened only from
        // onError, and onComplete does nothing.
        new ClipboardLaunchHandler().handleIntent(getIntent())
                .compose(SchedulerTransformer.create())
                .subscribe(new Observer<PushTarget>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PushTarget target) {
                        openPushTarget(target);
                    }

                    public void openPushTarget(PushTarget target) {
                        target.openTarget(SplashScreenActivity.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        //避免此方法经常被调用，加入此判断是为了最多只执行一次
                        if (isMainOpened) {
                            return;
                        }

                        isMainOpened = true;
                        // Passes any videos gathered here (for example a push video) to the shared
                        // list before main opens.
                        EMConstant.videoDataList.addAll(videoList);
                        DebugLogger.logDebug("toMainFeed 222");
                        // When ARouter is not yet initialised, the navigation waits for
                        // MainApplication.lock on the pool and then runs on the UI thread.
                        if (MainApplication.arouterInited) {
                            overridePendingTransition(0, 0);
                            ARouter.getInstance().build("/act/main").navigation();
                            DebugLogger.logDebug("toMainFeed 333");
                            finish();
                            overridePendingTransition(0, 0);
                        } else {
                            UiThreadPool.getInstance().execute(this::postToUi);
                        }
                    }

                    private void postToUi() {
                        synchronized (MainApplication.lock) {
                            runOnUiThread(this::navigateOnUi);
                        }
                    }

                    private void navigateOnUi() {
                        overridePendingTransition(0, 0);
                        ARouter.getInstance().build("/act/main").navigation();
                        finish();
                        overridePendingTransition(0, 0);
                        DebugLogger.logDebug("toMainFeed 444");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //初始化操作
    private void initFirstStart(final int which, final RequestPermissionDialog.Result result) {
        // Only the first start after install (flag "0") fetches remote config and cloud data; the
        // flag is set to "1" first, so this runs once.
        if ("0".equals(PrefsStore.getFirstLoadString(SplashScreenActivity.this, "is_first_start"))) {
            PrefsStore.putFirstLoadString(SplashScreenActivity.this, "is_first_start", "1");
            retrofit2.Call<BaseRsp> call = pipClient.getApi().getConfig("{}");
            RspCall callback = new RspCall(Object.class) {
                @Override
                public void onReturn(Object obj) {
                    handleResponse((RealRsp<Object>) obj);
                }

                public void handleResponse(RealRsp<Object> rsp) {
                    final Object config = rsp.data;
                    // Saving the config goes through UiThreadPool while the ad decision below
                    // reads ClientConfig directly.
                    UiThreadPool.getInstance().execute(() -> {
                        saveConfigData(config);
                    });

                    // On the onCreate call (which 0) the splash-ad decision is recomputed from the
                    // freshly saved config, as in onCreate.
                    if (which == 0) {
                        Intent intent = getIntent();
                        if (intent != null) {
                            if (intent.getBooleanExtra("isFromPush", false)) {
                                isNeedShowAd = false;
                            } else {
                                isNeedShowAd = ClientConfig.isShowSplashAd() == 1;
                            }
                        }
                    }
                }

                private void saveConfigData(Object config) {
                    ClientConfig.saveConfig(config);
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                }
            };
            pipClient.asyncRequest(call, callback);

            // Only the onCreate call (which 0) starts the permission request; the call from
            // onPermissionStepDone (which 1) only does the first-start config work.
            if (which == 0) {
                initPushSdks();
            }

            CloudFetchManager.get().fetchCloudData(1);
            CloudFetchManager.get().fetchCloudData(2);
        } else {
            if (which == 0) {
                initPushSdks();
            }
        }
    }

    /**
     * Starts the permission request, which drives the rest of the launch chain, then marks the
     * three push-init events active.
     */
    private void initPushSdks() {
        requestStartupPermissions();
        PushTokenManager.getInstance().setEventActive(getApplicationContext(), "push_init", true);
        PushTokenManager.getInstance().setEventActive(getApplicationContext(), "push_init_suc", true);
        PushTokenManager.getInstance().setEventActive(getApplicationContext(), "push_init_err", true);
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the splash fetch from calling handleSplash on a destroyed activity.
        if (splashDisposable != null && !splashDisposable.isDisposed()) {
            splashDisposable.dispose();
        }
        //释放activeActivity的资源
        activeActivity = null;

        super.onDestroy();
    }

    public void requestStartupPermissions() {
        DebugLogger.logDebug("requestPermission 111");
        // The in-app flag "1" means the dialog was already shown once, so later launches continue
        // without asking again.
        String showConfig = PrefsStore.getStringInApp("SP_PERMISSION_IS_TIPS", "s_t_s");

        if ("1".equals(showConfig)) {
            //曾经请求过，直接走后续逻辑
            onPermissionStepDone();
            return;
        }

        // The flag is written before the request, so the dialog is shown at most once even if this
        // launch is cut short.
        PrefsStore.putStringInApp("SP_PERMISSION_IS_TIPS", "s_t_s", "1");

        final List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        // Storage write is always requested up to Android M; above M it is added only when the
        // storage A/B config is "1".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if ("1".equals(ClientConfig.getPermissionStorageAb())) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        String[] perList = permissionList.toArray(new String[permissionList.size()]);
        PermissionUtil permissionUtil = new PermissionUtil() ;
        DebugLogger.logDebug("requestPermission 222");
        // Granted and denied both lead to onPermissionStepDone, so the launch continues whatever
        // the user chooses.
        permissionUtil.requestPermissions(this,
                this::onPermissionGranted,
                this::onPermissionDenied,
                PermissionUtil.PERMISSION_POP_ENUM.initial_open.toString(),
                getString(R.string.permission_splash_hint_title),
                getString(R.string.permission_splash_hint_msg),
                "", true, perList);
        DebugLogger.logDebug("requestPermission 333");
    }

    private void onPermissionGranted() {
        onPermissionStepDone();
    }

    private void onPermissionDenied() {
        onPermissionStepDone();
    }

    private void postAppStartLog(final boolean isSns, final String vid) {
        UiThreadPool.getInstance().execute(() -> {
            reportAppStart(isSns, vid);
        });
    }

    /**
     * Logs a notification event and the app-start report with the tab source, launch time, the sns
     * flag and the vid.
     */
    private void reportAppStart(final boolean isSns, final String vid) {
        EventLogger.getInstance().logEvent(new NotificationEvent(this));

        AppStartReporter report = AppStartReporter.getInstance();
        report.reportAppStart(appContext, MainApplication.getInstance().getTabSource()
                , startTime, isSns, vid, null);
    }

    private void onPermissionStepDone() {
        DebugLogger.logDebugOnEmptyTag(TAG, "sendComm 111");
        // Marks the permission step done before the device-add step, so navigateToMain's first
        // gate passes from here on.
        permissionGranted = true;
        sendDeviceAdd();

        initFirstStart(1, null);

        // A "Push" launch first fetches its video by the intent's vid; otherwise either branch
        // goes straight to navigateToPlay.
        if (isPushNavigation()) {
            requestPushVideo(Long.valueOf(getIntent().getStringExtra("vid")));
        } else if (videoList.isEmpty()) {
            navigateToPlay();
        } else {
            navigateToPlay();
        }
        DebugLogger.logDebugOnEmptyTag(TAG, "sendComm 222");
    }

    private void requestPushVideo(Long vid) {
        if (pipClient == null) {
            pipClient = MainApplication.getInstance().getPipClient();
        }

        String reqParam = new Gson().toJson(new VideoOneReq(vid, "push"));
        retrofit2.Call<BaseRsp> call = pipClient.getApi().getVideo(reqParam);
        RspCall callback = new RspCall(VideoData.class) {
            @Override
            public void onReturn(Object obj) {
                handleResponse((RealRsp<VideoData>) obj);
            }

            public void handleResponse(RealRsp<VideoData> rsp) {
                // The push video goes to the front of videoList so main shows it first; on error
                // the launch continues without it.
                videoList.add(0, rsp.data);
                if (videoList.size() == 1) {
                    navigateToPlay();
                } else {
                    navigateToPlay();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                feedRequestFailed = true;
                navigateToPlay();
            }
        };
        pipClient.asyncRequest(call, callback);
    }

    private void preloadVideoFeed() {
        // Runs on the thread started in onCreate; the Pip client is taken from MainApplication if
        // not yet set.
        PowerInfoSwitch.loadPersistedState();
        if (pipClient == null) {
            pipClient = MainApplication.getInstance().getPipClient();
        }

        DebugLogger.logDebug("preSendVideoFeedComm 111");
        // Requests the first 8 feed items with the app tag, the fixed QAID and 1 as the last
        // argument.
        String reqParam = new Gson().toJson(
                new VideoFeedReq(appContext, 8, EMConstant.appTag,
                        QAID, 1));
        retrofit2.Call<BaseRsp> call = pipClient.getApi().getVideoFeed(reqParam);
        final long requestStart = System.currentTimeMillis();
        DebugLogger.logDebug("preSendVideoFeedComm 222");

        RspCall callback = new RspCall(VideoData[].class) {
            @Override
            public void onReturn(Object obj) {
                handleResponse((RealRsp<VideoData[]>) obj);
            }

            public void handleResponse(RealRsp<VideoData[]> rsp) {
                long requestEnd = System.currentTimeMillis();
                // Duration in seconds as a double: a 1250 ms request logs 1.25.
                double duration = ((double) (requestEnd - requestStart)) / 1000d;
                EventLogger logger = EventLogger.getInstance();
                preloadedVideos = rsp.data;
                // A null or empty array is logged as an empty page load; anything else as a
                // success.
                if (null == preloadedVideos || preloadedVideos.length == 0) {
                    logger.logEvent(new PageLoadEmpty(EMConstant.PageLoadSource.Down, duration));
                } else {
                    logger.logEvent(new PageLoadSuccess(EMConstant.PageLoadSource.Down, duration));
                }
                DebugLogger.logDebug("preSendVideoFeedComm success 222, result = "
                        + (preloadedVideos == null ? 0 : preloadedVideos.length));
                // ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread
                // does not own the lock; the catch keeps that inside the callback.
                try {
                    videoFeedLock.unlock();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                feedRequestFailed = true;
                long requestEnd = System.currentTimeMillis();
                double duration = ((double) (requestEnd - requestStart)) / 1000d;
                EventLogger.getInstance().logEvent(new PageLoadFailed(EMConstant.PageLoadSource.Down,
                        duration, StackTraceUtil.getStackTraceString(throwable)));
                DebugLogger.logDebug("preSendVideoFeedComm fail 222, result = null");
                try {
                    videoFeedLock.unlock();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        pipClient.asyncRequest(call, callback);
    }

    private boolean isPushNavigation() {
        if (getIntent() != null) {
            try {
                if (getIntent().hasExtra("from")) {
                    String from = getIntent().getStringExtra("from");
                    if (null != from && from.equals("Push")) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void navigateToPlay() {
        DebugLogger.logDebug("navigateToPlayVideoActivity");
        if (pipClient != null) {
            // Lets the Pip client prepare before the splash and main screens.
            pipClient.prepare();
        }
        // Whole seconds are floored on each side before subtracting: a start at 10.9 s and a now
        // at 12.1 s report 12 - 10 = 2.
        EventLogger.getInstance().logEvent(new AppStartComplete(
                (int) (System.currentTimeMillis() / 1000 - startTime / 1000)));

        isNavigateToPlay = true;
        ClientConfig.isSplashAdOnly();

        // Clearing both ad flags here removes the ad gate in navigateToMain, unless handleSplash
        // later shows a picture.
        isNeedShowAd = false;

        isAdShow = false;

        DebugLogger.logDebug("SplashLoader.fetch()");

        // 拉取splash数据及图片
        splashDisposable = SplashManager.fetchSplash()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new Function<SplashResponse, io.reactivex.ObservableSource<SplashResponse>>() {

                    @Override
                    public io.reactivex.ObservableSource<SplashResponse> apply(final SplashResponse response) throws Exception {
                        return new SourceProviderSplashImpl(response.getPicUrl())
                                .fetch()
                                .map(new Function<String, SplashResponse>() {

                                    @Override
                                    public SplashResponse apply(String picUrl) throws Exception {
                                        response.setPicUrl(picUrl);
                                        return response;
                                    }
                                });
                    }
                })
                .timeout(2500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<SplashResponse>() {
                            @Override
                            public void accept(SplashResponse response) throws Exception {
                                onSplashResponse(response);
                            }
                        },
                        new Consumer<Throwable>() {

                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onSplashError(throwable);
                            }
                        }
                );
    }

    /**
     * Run by the main screen once it is up: fetches the splash picture into its cache place now,
     * so the next start shows it within the splash's 2.5 s wait.
     */
    public static void prepareData() {
        // No scheduler or timeout is set here, and the returned Disposable is not kept, so the
        // fetch runs to its end in the background.
        SplashManager.fetchSplash()
                .flatMap(response -> new SourceProviderSplashImpl(response.getPicUrl()).fetch())
                .subscribe(path -> DebugLogger.logDebug("splash picture ready: " + path),
                        Throwable::printStackTrace);
    }

    private void onSplashResponse(SplashResponse response) throws Exception {
        // A result that arrives after the activity began finishing is dropped.
        if (isFinishing()) {
            return;
        }
        // Stored for handleSplash and the click handlers.
        splashResponse = response;
        DebugLogger.logDebug("splash request success, url = " + ((response != null
                && response.getPicUrl() != null) ? response.getPicUrl() : ""));
        handleSplash();
    }

    private void onSplashError(Throwable throwable) throws Exception {
        if (isFinishing()) {
            return;
        }

        // On error or timeout splashResponse keeps its earlier value, normally null, so
        // handleSplash goes home.
        throwable.printStackTrace();
        DebugLogger.logDebug("splash request timeout, terminate...");
        handleSplash();
    }

    private void handleSplash() {
        DebugLogger.logDebugOnEmptyTag(TAG, "handleSplash 111");
        // Special devices skip the splash picture entirely.
        if (MainApplication.getInstance().isSpecialDevice()) {
            displaySplash = false;
            navigateHome();
            return;
        }

        if (splashResponse != null) {
            int time = splashResponse.getDuration();
            // Only a positive duration shows a picture; a zero or negative duration, or no
            // response, falls through to navigateHome.
            if (time > 0) {
                countdown = time;
                Glide.with(this)
                        .asBitmap()
                        .load(splashResponse.getPicUrl())
                        .transition(new BitmapTransitionOptions().dontTransition())
                        .listener(new RequestListener<Bitmap>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                                        boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                try {
                                    // Scales the picture to the view width, then crops from the
                                    // top to the view height: a 720x1600 picture in a 1080x2200
                                    // view is scaled by 1.5 to 1080x2400 and cropped to 1080x2200.
                                    float scale = (float) splashImage.getWidth() / resource.getWidth();
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(scale, scale);
                                    Bitmap bitmap = Bitmap.createBitmap(resource, 0, 0,
                                            resource.getWidth(), resource.getHeight(), matrix, false);
                                    int width = bitmap.getWidth();
                                    int height = bitmap.getHeight();
                                    int destHeight = Math.min(height, splashImage.getHeight());
                                    if (height != destHeight) {
                                        Bitmap cropped = Bitmap.createBitmap(bitmap,
                                                0, 0, width, destHeight);
                                        bitmap.recycle();
                                        bitmap = cropped;
                                    }
                                    splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                    splashImage.setImageBitmap(bitmap);
                                } catch (Exception e) {
                                    splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                    splashImage.setImageBitmap(resource);
                                    e.printStackTrace();
                                }

                                splashImage.animate().alpha(1.f).setDuration(130).start();
                                Map<String, Object> extra = new HashMap<>();
                                extra.put("from", "pic");
                                extra.put("source_type", 0);
                                extra.put("source_place_id", 0);
                                // The show is counted only once the bitmap is ready, not when the
                                // countdown starts.
                                splashAdShown = 1;
                                LogReporter.getInstance().reportEvent(appContext, "ad_show_success", "splash", extra);
                                return false;
                            }
                        }).submit();
                // The countdown and flags are set right away, without waiting for Glide; the
                // picture fades in when it arrives.
                findViewById(R.id.iv_splash_slogon).setVisibility(View.GONE);
                countdownLayout.setVisibility(View.VISIBLE);
                displaySplash = true;
                isNeedShowAd = false;
                // Starts the countdown at once: a duration of 3 shows 2, 1, 0 a second apart, and
                // leaves on the fourth tick when countdown reaches -1.
                handler.sendEmptyMessage(101);
                splashImage.setVisibility(View.VISIBLE);
                return;
            }
        }

        PackageChecker.isJarvis();
        navigateHome();
    }

    private void onSplashReady() {
        // onResume sets isCanGoMain to true before calling this, so from there it always navigates
        // home.
        if (isCanGoMain) {
            navigateHome();
        } else {
            isCanGoMain = true;
        }
    }

    private void sendDeviceAdd() {
        // A device added on an earlier launch is taken as done right away, and only the
        // IMEI/device info update is sent.
        if (sharedPrefs.getBoolean("device_add_send", false)) {
            onDeviceAdded();
            UiThreadPool.getInstance().execute(
                    SplashScreenActivity.this::sendImeiUpdate);
        } else {
            UiThreadPool.getInstance().execute(
                    SplashScreenActivity.this::sendDeviceAddRequest);
        }
    }

    private void sendImeiUpdate() {
        sendImeiUpdateInternal();
    }

    private void sendDeviceAddRequest() {
        String udid = MainApplication.getInstance().getUdid2();
        DeviceAddReqWrapper deviceAddReqWrapper = new DeviceAddReqWrapper(this, udid);
        // A null qaid becomes "" before the request is built.
        if (MainApplication.qaidValue == null) {
            MainApplication.qaidValue = "";
        }
        DeviceAddReq deviceAddReq = deviceAddReqWrapper.getDeviceAddReq(MainApplication.qaidValue);
        sendDeviceAddWith(deviceAddReq);
    }

    /**
     * Static and reads sharedPrefs, so it needs onCreate to have assigned sharedPrefs first; a
     * stored count of 0 starts an immediate "cold" sensor collection.
     */
    public static void reportColdStart(){
        int count = sharedPrefs.getInt("device_send_report", 0);
        if (count == 0) {
            SensorCollector.getInstance(MainApplication.getInstance()).startCollectImmediate("cold");
        }
    }

    private void sendDeviceAddWith(final DeviceAddReq req) {
        // With no client or API, nothing is sent and isDeviceAddSuccess stays false.
        if (pipClient == null) {
            return;
        }
        final String deviceAddJson = new Gson().toJson(req);
        Log.e("SplashScreenActivity", deviceAddJson);
        ApiService api = pipClient.getApi();
        if (api == null) return;
        final retrofit2.Call<BaseRsp> call = api.addDevice(deviceAddJson);
        RspCall callback = new RspCall(Object.class) {
            int retryCount = 0;
            @Override
            public void onReturn(Object obj) {
                handleResponse((RealRsp<Object>) obj);
            }

            public void handleResponse(RealRsp<Object> rsp) {
                Log.e("SplashScreenActivity", "device add succ");
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Remembered so later launches skip this request in sendDeviceAdd.
                editor.putBoolean("device_add_send", true);
                editor.apply();
                onDeviceAdded();
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e("SplashScreenActivity", "device add onError");
                // The first failure retries once with a cloned call, since a Retrofit Call can
                // only be executed once. The second failure lets the launch continue as if added
                // and hands the JSON to DeviceRegister.
                retryCount++;
                if (retryCount <= 1) {
                    pipClient.asyncRequest(call.clone(), this);
                    return;
                }
                if (retryCount == 2) {
                    isDeviceAddSuccess = true;
                    navigateToMain();
                }
                DeviceRegister.addDevice(deviceAddJson);
            }
        };
        pipClient.asyncRequest(call, callback);
    }

    private void onDeviceAdded() {
        // Apps on the "default" origin channel also fetch their origin pcid once the device is
        // added.
        if ("default".equals(MainApplication.getInstance().getOriginChannelName())) {
            MainApplication.getInstance().fetchOriginPcid();
        }
        isDeviceAddSuccess = true;
        navigateToMain();
    }

    @SuppressLint("MissingPermission")
    private void sendImeiUpdateInternal() {
        String imei = "";
        try {
            // The IMEI is read only when READ_PHONE_STATE is held; any exception leaves it empty.
            if (com.yanzhenjie.permission.AndPermission.hasPermissions(SplashScreenActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        } catch (Exception e) {
            imei = "";
        }

        if (pipClient == null) {
            pipClient = MainApplication.getInstance().getPipClient();
        }
        String udid = MainApplication.getInstance().getUdid2();
        String sn = MainApplication.getInstance().getChannelName();
        String appVersion = MainApplication.getInstance().getVersionName();
        String aid = "";
        try {
            // ANDROID_ID falls back to "" if the lookup throws.
            aid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            aid = "";
        }
        String param = new Gson().toJson(
                new UpdateImeiReq(udid, sn, imei, appVersion, aid));

        retrofit2.Call<BaseRsp> call = pipClient.getApi().updateDeviceInfo(param);
        RspCall callback = new RspCall(Object.class) {
            @Override
            public void onReturn(Object obj) {
                handleResponse((RealRsp<Object>) obj);
            }

            // Both results of the device info update are ignored, so it never affects navigation.
            public void handleResponse(RealRsp<Object> rsp) {}

            @Override
            public void onError(Throwable throwable) {}
        };
        pipClient.asyncRequest(call, callback);
    }

    private void bindViews() {
        splashImage = findViewById(R.id.iv_splash_image);
        countdownText = findViewById(R.id.tv_splash_countdown);
        countdownLayout = findViewById(R.id.fl_splash_countdown);
        countdownLayout.setOnClickListener(this::onSkipClicked);
        splashImage.setOnClickListener(this::onSplashImageClicked);
        adContainer = findViewById(R.id.rl_splash_ad_container);
        // Removes the ad container's top padding while keeping the other three sides.
        adContainer.setPadding(adContainer.getPaddingLeft(), 0,
                adContainer.getPaddingRight(), adContainer.getPaddingBottom());
        sloganLayout = findViewById(R.id.fl_slogen);
    }

    private void onSkipClicked(View view) {
        // Stops the countdown so it cannot also call navigateHome after the skip.
        handler.removeCallbacksAndMessages(null);
        splashShown = true;
        navigateHome();
        Map<String, Object> extra = new HashMap<>();
        extra.put("from", "pic");
        extra.put("source_type", 0);
        extra.put("source_place_id", 0);
        extra.put("style", "skip");
        LogReporter.getInstance().reportEvent(appContext, "ad_over", "splash", extra);
    }

    private void onSplashImageClicked(View view) {
        maybeNavigateOnClick();
    }

    private void maybeNavigateOnClick() {
        // A click responds only on a displayed splash whose pType is 2 or that has a skip URL, and
        // only after navigateToPlay and the device-add step are done.
        boolean shouldClickResponse = displaySplash
                && splashResponse != null
                && (splashResponse.getpType() == 2 ||
                !TextUtils.isEmpty(splashResponse.getSkipUrl()));

        if (isNavigateToPlay && isDeviceAddSuccess && shouldClickResponse) {
            handler.removeCallbacksAndMessages(null);
            UiThreadPool.getInstance().execute(this::postNavigateOnUi);
        }
    }

    private void postNavigateOnUi() {
        // Waits for MainApplication.lock on the pool thread, then posts the navigation to the main
        // looper.
        synchronized (MainApplication.lock) {
            new Handler(Looper.getMainLooper()).post(this::navigateToAdTarget);
        }
    }

    private void navigateToAdTarget() {
        EMConstant.videoDataList.addAll(videoList);
        Postcard postcard = ARouter.getInstance().build("/act/main");
        postcard.withString("from", "splash");
        // pType 2 opens main in the chat module with the skip URL in a Bundle; any other type
        // sends main a CampaignActivity intent for the skip URL as its "goto" extra.
        if (splashResponse.getpType() == 2) {
            postcard.withString("moduleName", "chat");
            Bundle bundle = new Bundle();
            bundle.putSerializable("source", EMConstant.GroupChatSource.flash);
            bundle.putString("url", splashResponse.getSkipUrl());
            postcard.withParcelable("goto", bundle);
        } else {
            Intent intent = new Intent(this, CampaignActivity.class);
            intent.putExtra("url", splashResponse.getSkipUrl());
            intent.putExtra("from", EMConstant.LoginPageSource.Splash);
            postcard.withParcelable("goto", intent);
        }
        Map<String, Object> extra = new HashMap<>();
        extra.put("from", "pic");
        extra.put("source_type", 0);
        extra.put("source_place_id", 0);
        LogReporter.getInstance().reportEvent(appContext, "ad_click", "splash", extra);
        postcard.navigation();
        finish();
    }

    private void navigateHome() {
        DebugLogger.logDebug("navigateHome");
        navigateToMain();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {

        }
        super.onResume();
        resumeCountdown();
        resumeCount++;
        // The first resume only opens isCanGoMain; from the second resume on, or when it was
        // already open, it goes straight home through onSplashReady.
        if (isCanGoMain || resumeCount >= 2) {
            isCanGoMain = true;
            onSplashReady();
        }
        isCanGoMain = true;
        DebugLogger.logDebugOnEmptyTag(TAG, "SplashScreenActivity onResume");
    }

    @Override
    protected void onPause() {
        try {
            MobclickAgent.onPause(this);
        } catch (Exception e) {

        }
        super.onPause();
        // Pausing closes the last gate in navigateToMain, so no navigation starts while in the
        // background.
        activeActivity = SplashScreenActivity.this;
        isCanGoMain = false;
        DebugLogger.logDebug("splash onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void resumeCountdown() {
        try {
            // A countdown that is not 0 restarts at once, which takes off one second on each
            // resume; a negative value leads straight to navigateHome on the next tick.
            if (countdown != 0) {
                handler.removeMessages(101);
                handler.sendEmptyMessage(101);
            } else if (displaySplash) {
                displaySplash = false;
                navigateHome();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAdShowing() {
        return isAdShow;
    }

    /**
     * Holds the activity weakly, so pending delayed messages do not keep a finished splash alive;
     * messages for a collected activity are dropped. It is created with the activity on the main
     * thread, so it runs on the main looper.
     */
    private static class WeakActivityHandler extends Handler {
        WeakReference<SplashScreenActivity> activityRef;

        WeakActivityHandler(SplashScreenActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashScreenActivity activity = activityRef.get();
            if (activity == null) return;
            // 101: 倒计时, 105: 广告超时
            switch (msg.what) {
                case 101:
                    // Each tick takes one second off; below zero it marks the splash shown and
                    // goes home, otherwise it shows "跳过 n" and schedules the next tick one second
                    // later.
                    activity.countdown--;
                    if (activity.countdown < 0) {
                        activity.splashShown = true;
                        activity.navigateHome();
                    } else {
                        if (activity.countdownText != null) {
                            activity.countdownText.setText("跳过 " + activity.countdown);
                        }
                        activity.handler.sendEmptyMessageDelayed(101, 1000);
                    }
                    break;

                case 105:
                    // If an ad is already showing or has already timed out, only the ad wait is
                    // cleared; otherwise it also goes home unless a splash picture is up.
                    if (activity.isAdShowing() || activity.adTimedOut) {
                        activity.isNeedShowAd = false;
                        break;
                    }
                    DebugLogger.logDebug("MSG_ADTIMEOUT");
                    activity.isNeedShowAd = false;
                    if (!activity.isFinishing() && !activity.displaySplash) {
                        activity.navigateHome();
                    }
                    break;


            }
        }
    }

    public void checkH265Support() {
        // Skips the request once a response has been handled in this process.
        if (h265Checked) {
            return;
        }
        if (pipClient == null) {
            pipClient = MainApplication.getInstance().getPipClient();
        }
        String reqParam = new Gson().toJson(new H265Info());
        retrofit2.Call<BaseRsp> call = pipClient.getApi().getH265Info(reqParam);
        RspCall callback = new RspCall(Object.class) {
            @Override
            public void onReturn(Object obj) {
                handleResponse((RealRsp<Object>) obj);
            }

            public void handleResponse(RealRsp<Object> rsp) {
                h265Checked = true;

                try {
                    // Gson maps an Object body to LinkedTreeMap and JSON numbers to Double, so
                    // "status" is read as a Double; a status of 1.0 stores support 1, and 0.0
                    // stores 0.
                    if (rsp.data instanceof LinkedTreeMap) {
                        LinkedTreeMap<String, Object> data = (LinkedTreeMap) rsp.data;
                        double support = (Double) data.get("status");
                        if (support > 0.9) {
                            DebugLogger.logDebugOnEmptyTag(TAG, "*** support H265 ***");
                        } else {
                            DebugLogger.logDebugOnEmptyTag(TAG, "DO NOT support H265");
                        }
                        // The result is saved as 1 or 0 under "support" in the "h265" prefs; a
                        // malformed body is caught and nothing is saved.
                        getSharedPreferences("h265", MODE_PRIVATE)
                                .edit().putInt("support", (support > 0.9) ? 1 : 0).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        };
        pipClient.asyncRequest(call, callback);
    }


}
