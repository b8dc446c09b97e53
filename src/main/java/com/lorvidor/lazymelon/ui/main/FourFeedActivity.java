/*
 * Runs the main screen: a ViewPager of top-tab pages, chosen by ClientConfig switches and teenage
 * mode, sits under the middle bottom tab, and message and "my" fragments are swapped into one
 * container for the two side tabs. onCreate sets up injection, services, the login listener,
 * EventBus and MQTT before calling presenter.start(). The view callbacks initViews, initTopTabs
 * and initBottomTabs build the pager, the top tabs and the bottom bar, and the later ones read
 * fields the earlier ones set. The moduleName and "goto" extras pick the starting tab and the page
 * arguments. Video changes and MQTT notices pass through a WeakHandler into handleWeakMessage, and
 * onDestroy stops and resets what onCreate and onResume started.
 */
package com.lorvidor.lazymelon.ui.main;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.tongdun.android.shell.FMAgent;
import cn.tongdun.android.shell.inter.FMCallback;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.SplashScreenActivity;
import com.lorvidor.lazymelon.UserAgreementActivity;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.chatgroup.ChatManager;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomListFragment;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DebugLogger;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.NativeLibLoader;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.commonlib.SettingStore;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.zalretor.android.b703.deamon.DeamonService;
import com.lorvidor.lazymelon.debug.DebugService;
import com.lorvidor.lazymelon.eventbus.SequenceEvent;
import com.lorvidor.lazymelon.eventbus.SimpleEvent;
import com.lorvidor.lazymelon.eventbus.ToggleEvent;
import com.lorvidor.lazymelon.fragment.NearByFragment;
import com.lorvidor.lazymelon.fragment.UserMsgFragment;
import com.lorvidor.lazymelon.jsbridge.cache.OfflineSourceCache;
import com.lorvidor.lazymelon.log.EventReporter;
import com.lorvidor.lazymelon.log.FeedTabTracker;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.messages.MessageManager;
import com.lorvidor.lazymelon.messages.MessageTipViewFactory;
import com.lorvidor.lazymelon.messages.NewMessageListener;
import com.lorvidor.lazymelon.messages.entity.MessageSummary;
import com.lorvidor.lazymelon.messages.entity.MessageTip;
import com.lorvidor.lazymelon.network.app.SendTongdunBlackboxReq;
import com.lorvidor.lazymelon.network.user.UserInfo;
import com.lorvidor.lazymelon.param.log.ColdStartLog;
import com.lorvidor.lazymelon.param.log.SideNotice;
import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.player.FeedLoadListener;
import com.lorvidor.lazymelon.qqshare.QQShareListener;
import com.lorvidor.lazymelon.seele.InstallService;
import com.lorvidor.lazymelon.seele.PullService;
import com.lorvidor.lazymelon.seele.SeeleDownloader;
import com.lorvidor.lazymelon.service.ServiceManager;
import com.lorvidor.lazymelon.teenage.AntiAddictionListener;
import com.lorvidor.lazymelon.teenage.AntiAddictionManager;
import com.lorvidor.lazymelon.uhrn.event.BottomTabEvent;
import com.lorvidor.lazymelon.uhrn.fragment.MsgCenterFragment;
import com.lorvidor.lazymelon.uhrn.fragment.MyCenterFragment;
import com.lorvidor.lazymelon.uhrn.host.ReactHostManager;
import com.lorvidor.lazymelon.ui.core.LifecycleOwnerProvider;
import com.lorvidor.lazymelon.ui.core.VideoDataListener;
import com.lorvidor.lazymelon.ui.feed.FeedFragment;
import com.lorvidor.lazymelon.ui.feed.FeedPositionTracker;
import com.lorvidor.lazymelon.ui.feed.LifecycleHelper;
import com.lorvidor.lazymelon.ui.feed.UpcomingVideoList;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.lorvidor.lazymelon.ui.feed.VolumeListenerRegistry;
import com.lorvidor.lazymelon.ui.main.contract.FourFeedContract;
import com.lorvidor.lazymelon.ui.main.presenter.FourFeedPresenter;
import com.lorvidor.lazymelon.ui.main.tip.AntiAddictionTip;
import com.lorvidor.lazymelon.ui.main.tip.FlowerEventTip;
import com.lorvidor.lazymelon.ui.main.tip.PrivacyProtectTip;
import com.lorvidor.lazymelon.ui.mine.UserFragment;
import com.lorvidor.lazymelon.uikit.TabLayoutProvider;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.ToastDialog;
import com.lorvidor.lazymelon.uikit.startup.StartupPopManager;
import com.lorvidor.lazymelon.uikit.widget.DrawableBatchLoader;
import com.lorvidor.lazymelon.uikit.widget.TabLayout;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.route.ServiceLocator;
import com.lorvidor.lazymelon.user.growth.UserGrowthService;
import com.lorvidor.lazymelon.user.growth.event.SignResultEvent;
import com.lorvidor.lazymelon.util.AppInfoUtils;
import com.lorvidor.lazymelon.util.AppLifecycleUtil;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.MarketEntryManager;
import com.lorvidor.lazymelon.util.database.log.LogManager;
import com.lorvidor.lazymelon.utilView.UgcPopupClickListener;
import com.tencent.tauth.Tencent;
import com.transitionseverywhere.TransitionManager;
import com.zalretor.android.chocliz.view.ChoclizAudioRecordFragment2;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.analysis.Analysis;
import com.zalretor.android.lib.analysis.analyzer.SystemDetector;
import com.zalretor.android.lib.analysis.analyzer.YiDetector;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.logging.Logger2;
import com.zalretor.audiorecord.MediaControl;
import com.zalretor.city.ui.CityFragment;
import com.zalretor.comment.CommentFragment;
import com.zalretor.comment.util.LogSender;
import com.zalretor.live.business.pullstream.livehall.LiveHallFragment;
import com.zalretor.live.log.EntranceLog;
import com.zalretor.live.network.dns.IpDnsResolver;
import com.zalretor.live.utils.pushstream.PushStreamManager;
import com.zalretor.libs.location.LocationHelper;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.listener.LoginListener;
import com.zalretor.mqtt.MQTTManager;
import com.zalretor.mqtt.service.section.MQTTCallBack;
import com.zalretor.mqtt.service.section.UHMessage;
import com.zalretor.mqtt2.MQTTManager2;
import com.zalretor.record.a.RecordManager;
import com.zalretor.square.ui.SquareFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

@Route(path = "/act/main")
public class FourFeedActivity extends BaseActivity
    implements DefaultHardwareBackBtnHandler, WeakHandler.WeakMessageListener, LifecycleOwnerProvider,
    VideoDataListener, FeedHost, FourFeedContract.FourFeedView<FourFeedContract.FourFeedPresenter>,
    Restorable, TabLayoutProvider {
  /**
   * Tab key that ARouter injects from the "moduleName" extra, again on every onNewIntent. "msg"
   * and "user" name a side bottom tab, and one of the TAG_MODULE_* keys names a top page. An empty
   * value means the configured default page is shown and the "goto" intent is launched.
   */
  @Autowired public String moduleName;
  /**
   * Filled from the "from" extra by ARouter injection; getSourceFrom reads it and setSourceFrom
   * overwrites it.
   */
  @Autowired public String fromSource;

  private View rootLayout;
  private ViewPager viewPager;
  private TabLayoutContainer topTabLayout;
  private ViewGroup bottomTabContainer;
  /**
   * Set only through setPresenter. onCreate dereferences it from registerFragmentsAndBus onward,
   * so it has to be assigned during the set-up steps that come before that call.
   */
  private FourFeedContract.FourFeedPresenter presenter;
  private YiDetector yiDetector;
  private ServiceManager featureService;

  /**
   * tab key 与 Fragment class 的对应 map
   */
  private final Map<String, Class<? extends Fragment>> fragmentClassMap = new HashMap<>();

  /**
   * Bottom bar with index 0 for messages, 1 for the middle tab that shows the pager, and 2 for the
   * my page. It is created in initBottomTabs, and most tab methods use it without a null check, so
   * they rely on that method having run.
   */
  private BottomTabBar bottomTabController;

  /**
   * Last video recorded by handleWeakMessage; onActivityResult passes it to QQShareListener.
   */
  private VideoData currentVideo;
  private UgcPopupClickListener utilViewController;
  private AntiAddictionManager teenageManager;

  private LifecycleOwner lifecycleOwner;
  private ChoclizAudioRecordFragment2 audioRecordFragment;
  /**
   * Fragment tag under which showAudioRecord places the recording bar in audio_record_container.
   */
  final String audioTag = "audio";

  /**
   * Intent of the daemon service started on the latest onResume, or null if that start threw;
   * onDestroy stops the service with it.
   */
  Intent daemonServiceIntent;

  /**
   * View ids ordered by bottom tab index, so the result of tabKeyToIndex indexes straight into
   * this array: 0 is msg, 1 is talk and 2 is myself.
   */
  private int[] bottomTabIds = {
      R.id.four_feed_bottom_tab_msg,
      R.id.four_feed_bottom_tab_talk,
      R.id.four_feed_bottom_tab_myself};

  /**
   * Delivers WHAT_APPEAR, WHAT_APPEAR_INVISIBLE and WHAT_NOTICE messages to handleWeakMessage, and
   * also runs the delayed pop-hide runnable. onDestroy drops everything still pending.
   */
  private WeakHandler handler = new WeakHandler(this);
  /**
   * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
   * exits.
   */
  private long lastBackPressTime = 0L;
  private boolean resumed = true;
  /**
   * Timestamp of the newest accepted feed_unread_tips notice; a notice with a smaller ts is
   * ignored.
   */
  private long lastNoticeTs = 0L;

  // 顶部 tab 图标加载完成后设置到对应的 tab 上
  private DrawableBatchLoader tabIconLoader = new DrawableBatchLoader(this,
      new DrawableBatchLoader.Callback() {
        @Override
        public void onLoaded(List<DrawableBatchLoader.Item> items) {
          for (DrawableBatchLoader.Item item : items) {
            // Keys whose page is not in the current adapter get index -1, and an icon is set only
            // when getTabAt returns a tab.
            int index = findTabIndex(item.getKey(), -1);
            TabLayout.Tab tab = getTabLayout().getTabAt(index);
            if (tab != null) {
              tab.setIcon(item.getIcon());
            }
          }
        }
      });

  // 登录回调
  LoginKey loginCallback = new LoginKey("login_left_bar_call_back") {
    // On logout the IM component is logged out, user info is reloaded, message listeners are
    // dropped and the pop is hidden. The middle tab is then forced, and notifyTabChange(2, 1)
    // resumes the current pager page; because fromTab is 2, no page is paused.
    private void logoutHandle() {
      ChatManager.get().getImComponent().logout();
      presenter.loadUserInfo();
      MessageManager.getInstance().clearListeners();
      hideMessagePop();
      int selectTab = R.id.four_feed_bottom_tab_talk;
      onBottomTabClicked(selectTab);
      notifyTabChange(2, 1);
    }

    private void loginHandle() {
      // Login also logs the IM component out first, then reloads user info before the presenter's
      // post-login refresh.
      ChatManager.get().getImComponent().logout();
      presenter.loadUserInfo();
      presenter.refreshAfterLogin();
    }

    @Override
    public void onLoginSuccess() {
      loginHandle();
    }

    @Override
    public void onLogout() {
      logoutHandle();
    }

    @Override
    public void onUserPrivacy() {
      UserAgreementActivity.start(FourFeedActivity.this,
          "https://license.example/privacy_gc.html?brand=v82", getString(R.string.private_policy_title));
    }

    @Override
    public void onUserMent() {
      UserAgreementActivity.start(FourFeedActivity.this,
          "https://license.example/agreement-4.0.0_gc.html?brand=v82", getString(R.string.user_agreement_title));
    }
  };

  public FourFeedActivity() {
    // The handler field's initializer runs before this constructor body, so the handler is ready
    // whenever receiveMsg posts an MQTT message as WHAT_NOTICE. The notice is then handled in
    // handleWeakMessage on the handler's thread rather than inside the MQTT callback.
    mqttCallback = new MQTTCallBack() {
      @Override
      public void receiveMsg(UHMessage message) {
        Message msg = Message.obtain();
        msg.obj = message;
        msg.what = WHAT_NOTICE;
        handler.sendMessage(msg);
      }
    };
  }

  @Override
  protected boolean useDefaultAnim() {
    return false;
  }

  /**
   * The "goto" parcelable extra, read as a Bundle. It becomes the arguments of every top page and
   * of newly built message or my fragments. It is cleared after initBottomTabs and after a
   * UserMsgFragment consumes it.
   */
  private Bundle gotoExtras;
  /**
   * Guards initReactManager so the React Native host is preloaded at most once per activity.
   */
  private boolean reactStarted; // react-native是否初始化完成
  /**
   * Stays null until a React Native message or my center is first shown; every lifecycle and back
   * forwarding checks it for null first.
   */
  private ReactInstanceManager reactInstanceManager;
  private int msgTabMode = 0; // 0:原生聊天 1:聊天中心
  private int myTabMode = 0; // 0:原生我的 1:我的中心

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    DebugLogger.logDebug("FOUR onCreate 111");

    // 不使用页面切换动画
    overridePendingTransition(0, 0);

    UiThreadPool.getInstance().execute(FourFeedActivity::prepareSplashScreen);

    // ARouter is initialised before super.onCreate and before inject(this) below, which fills
    // moduleName and fromSource from the intent.
    MainApplication.initArouter();
    super.onCreate(savedInstanceState);

    // Reset to false at the end of onDestroy.
    MainApplication.initDone = true;

    // 是否使用聊天中心
    msgTabMode = ClientConfig.isRnOpen();
    // A value of 1 makes showMsgTab and showMyTab use the React Native center fragments; any other
    // value keeps the native ones.
    myTabMode = ClientConfig.isRnMyCenterOpen();

    // Started here and undone by unregisterWifiScan in onDestroy.
    SystemDetector.scanWifiNetworks();

    // Returned by getLifecycleOwner for callers that need this activity as a LifecycleOwner.
    lifecycleOwner = this;
    ARouter.getInstance().inject(this);
    setContentView(R.layout.activity_four_feed);
    setStatusBarTransparent(true);
    rootLayout = findViewById(R.id.four_feed_layout);
    // the start-up tips, run in turn once the feed has loaded (HotTopicPresenter starts them)
    StartupPopManager.getInstance().setContext(this);
    StartupPopManager.getInstance().addPops(Arrays.asList(new PrivacyProtectTip(this), new AntiAddictionTip(), new FlowerEventTip()));
    // onDestroy does not remove just this listener: unregisterLoginCallback resets LoginManager2
    // as a whole.
    LoginManager2.getInstance().addEventListener(loginCallback);
    IpDnsResolver.getInstance().setEnabled(true);
    // The FourFeedPresenter is attached as an observer and receives this activity's lifecycle
    // events. It is created here, before anything in onCreate uses presenter.
    initLifecyclePresenter();
    initFeatureService();
    // the seele services (stopSeeleService ends their downloads): the UGC plug-in installed, a newer one fetched
    startServiceFor(InstallService.class);
    startServiceFor(PullService.class);
    initTongdun();

    LogSender.getInstance().setUp(EventLogger.getInstance());

    // Must run before any page lookup. findTabIndex resolves keys through fragmentClassMap, and
    // with an empty map every lookup falls back to its default index.
    registerFragmentsAndBus();

    // applyUserInfo restarts both MQTT clients, and onDestroy stops them.
    MQTTManager.getInstance().forceStart();
    MQTTManager2.getInstance().start();

    DebugLogger.logDebug("FOUR onCreate 222");

    // Started last, once the presenter, listeners, services and page map are all in place.
    presenter.start();
  }

  private static void prepareSplashScreen() {
    SplashScreenActivity.prepareData();
  }

  private void initFeatureService() {
    // The ServiceManager gets an empty LauncherHost and is started with this activity; onDestroy
    // stops it with the same activity.
    featureService = new ServiceManager(new ServiceManager.LauncherHost() {
    });

    featureService.start(this);
    // the growth service signs in on each login (its listener registers when ARouter creates it)
    ServiceLocator.getService(UserGrowthService.class);
  }

  /**
   * Creates the detector lazily and runs it. It is synchronized because each onResume queues a run
   * on UiThreadPool, and two runs could otherwise race to create two detectors.
   */
  private synchronized void detectYi() {
    if (yiDetector == null) {
      yiDetector = new YiDetector(FourFeedActivity.this);
    }
    yiDetector.detect();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // setIntent comes before inject and refreshGotoData so both read the new intent's extras.
    // handleIntent gets restore false, so without a moduleName the pager keeps its current page.
    setIntent(intent);
    ARouter.getInstance().inject(this);
    refreshGotoData();
    handleIntent(intent, false);

    // A comment dialog shown by restoreState is removed when a new intent arrives.
    if (commentFragment != null) {
      getSupportFragmentManager().beginTransaction().
          remove(commentFragment).commitAllowingStateLoss();
    }
  }

  private void initLifecyclePresenter() {
    getLifecycle().addObserver(new FourFeedPresenter(this, getSupportFragmentManager()));
  }

  private void registerFragmentsAndBus() {
    NativeLibLoader.loadLibrary(AppContextHolder.getAppContext(), "uh");
    presenter.loadUserInfo();
    EventBus.getDefault().register(this);
    // Each key maps to a page class. findTabIndex compares these classes by identity with the
    // adapter's page items, so a key and its PageItem must use the same class.
    fragmentClassMap.put(TAG_MODULE_SQUARE, SquareFragment.class);
    fragmentClassMap.put(TAG_MODULE_CITY, CityFragment.class);
    fragmentClassMap.put(TAG_MODULE_LIVE, LiveHallFragment.class);
    fragmentClassMap.put(TAG_MODULE_CHAT, RoomListFragment.class);
    fragmentClassMap.put(TAG_MODULE_FEED, FeedFragment.class);
    fragmentClassMap.put(TAG_MODULE_NEAR_BY, NearByFragment.class);
    ChatGroupHelper.register();
  }

  @Override
  protected void onResume() {
    DebugLogger.logDebug("FOUR onResume 111");
    super.onResume();
    // Read by isActivityResumed and cleared in onPause.
    resumed = true;
    Logger2.error("-----------< " + moduleName);

    // Detection runs again on every resume, on UiThreadPool rather than inline.
    UiThreadPool.getInstance().execute(FourFeedActivity.this::runYiDetection);
    // Started on every resume. The intent from the latest start replaces the earlier one and is
    // the one onDestroy stops.
    daemonServiceIntent = startServiceFor(DeamonService.class);

    // Resume is forwarded to React Native only once initReactManager has created the instance.
    if (reactInstanceManager != null) {
      reactInstanceManager.onHostResume(this, this);
    }

    DebugLogger.logDebug("FOUR onResume 222");

    // When the app's from type is 1, the debug service is shown on resume and hidden again in
    // onPause.
    if (MainApplication.getInstance().getFromType() == 1) {
      startDebugService();
    }
  }

  private void runYiDetection() {
    detectYi();
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (reactInstanceManager != null) {
      reactInstanceManager.onHostPause(this);
    }

    resumed = false;
    if (MainApplication.getInstance().getFromType() == 1) {
      stopDebugService();
    }
  }

  /**
   * Returns the intent used to start the service, or null when startService throws, for example
   * the IllegalStateException the platform raises when it refuses a background start. The error is
   * only printed.
   */
  private Intent startServiceFor(Class<?> cls) {
    try {
      Intent serviceIntent = new Intent(this, cls);
      startService(serviceIntent);
      return serviceIntent;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * 根据 moduleName 选中对应的底部和顶部 tab
   */
  private void restoreTabSelection() {
    // The bottom tab is switched first, possibly after a login prompt; the top page is selected
    // whether or not that login succeeds.
    requireLoginForTab();

    // select top tab
    if (isFeedTabKey()) {
      // tabIndexOf falls back to the last page when the key's page is absent. With live disabled,
      // moduleName "live" selects whichever page is last.
      topTabLayout.getTabAt(tabIndexOf(moduleName)).select();
    }

    // show or hide audio_record fragment
    showAudioRecord(isFeedTabActive());
  }

  /**
   * True only for the six top-page keys; "msg", "user" and unknown keys leave the pager selection
   * unchanged.
   */
  private boolean isFeedTabKey() {
    return
        TAG_MODULE_LIVE.equals(moduleName) ||
            TAG_MODULE_CHAT.equals(moduleName) ||
            TAG_MODULE_FEED.equals(moduleName) ||
            TAG_MODULE_CITY.equals(moduleName)||
            TAG_MODULE_SQUARE.equals(moduleName) ||
            TAG_MODULE_NEAR_BY.equals(moduleName);
  }

  /**
   * 根据 moduleName 切换底部 tab，用户未登录时先弹出登录。
   */
  private void requireLoginForTab() {
    // Nothing happens when the target bottom tab is already current. For example, moduleName
    // "feed" with the middle tab showing gives 1 == 1 and returns.
    int fromIndex = bottomTabController.getCurrentTab();
    int toIndex = tabKeyToIndex(moduleName);

    if (fromIndex == toIndex) {
      return;
    }

    // user not login.
    if (!UserInfoManager.isLogin(this)) {
      // A user who is not logged in is sent to login with source notice. The tab changes only
      // inside onLoginSuccess, so without a success callback the current tab stays.
      LoginManager2.getInstance()
          .setSource(EMConstant.LoginPageSource.notice.toString())
          .login((LoginListener) new LoginKey() {
            @Override
            public void onLoginSuccess() {
              // fromIndex and toIndex are captured as effectively final locals. This path reports
              // the change through presenter.onTabChanged, while the logged-in path calls
              // notifyTabChange directly.
              presenter.onBottomTabSelected(bottomTabIds[toIndex]);
              presenter.onTabChanged(fromIndex, toIndex);
            }
          });

    } else {
      presenter.onBottomTabSelected(bottomTabIds[toIndex]);
      notifyTabChange(fromIndex, toIndex);
    }
  }

  /**
   * 根据 tab key 返回底部 tab 索引：msg 为 0，user 为 2，其余为 1
   *
   * @param key tab key
   * @return 底部 tab 索引
   */
  private int tabKeyToIndex(String key) {
    // key must be non-null, because switching on a null String throws NullPointerException; the
    // only caller reaches this with moduleName non-empty. Top-page keys such as "feed" fall to the
    // default case and give 1.
    switch (key) {
      case KEY_BOTTOM_MSG: {
        return 0;
      }
      case KEY_BOTTOM_USER: {
        return 2;
      }
      default:
        return 1;
    }
  }

  /**
   * 是否显示底部录音条，根据底部TabLayout的控制来显示或者隐藏
   *
   * @param show true - show; false - hide
   */
  private void showAudioRecord(boolean show) {

    // Hiding a fragment that was never created would do nothing, so the fragment is not created
    // just to be hidden.
    if (audioRecordFragment == null && !show) {
      return;
    }

    {
      DebugLogger.logDebug("showOrHideAudioRecord: show = " + show);
      com.transitionseverywhere.TransitionSet transitionSet = new com.transitionseverywhere.TransitionSet();
      int duration = 0;
      transitionSet
          .addTransition(new com.transitionseverywhere.ChangeBounds())
          .addTransition(new com.transitionseverywhere.Fade())
          .setDuration(duration)
          .setInterpolator(new LinearOutSlowInInterpolator());

      // The bounds and fade transitions apply to the next layout change inside bottomTabContainer:
      // the bar showing or hiding and the margin change below.
      TransitionManager.beginDelayedTransition(bottomTabContainer, transitionSet);
    }

    FragmentManager sfm = getSupportFragmentManager();
    FragmentTransaction transaction = sfm.beginTransaction();

    ensureAudioRecordFragment();

    // replace runs on every call, so the container holds just this fragment under the "audio" tag,
    // whether or not it was added before.
    transaction.replace(R.id.audio_record_container, audioRecordFragment, audioTag);
    if (show) {
      transaction.show(audioRecordFragment);
    } else {
      transaction.hide(audioRecordFragment);
    }
    // Committed synchronously so the fragment is shown or hidden before the tab margins are
    // adjusted. State loss is allowed so that a call after state saving does not throw.
    transaction.commitNowAllowingStateLoss();

    bottomTabController.setTabMargins(show);
  }

  /**
   * 保证 audioRecordFragment 已创建
   */
  private void ensureAudioRecordFragment() {
    if (audioRecordFragment == null) {
      synchronized (FourFeedActivity.class) {
        // Checked again inside the lock, so concurrent callers create only one fragment.
        if (audioRecordFragment == null) {
          audioRecordFragment = ChoclizAudioRecordFragment2.newInstance();
        }
      }
    }
  }

  @Override
  public void setPresenter(FourFeedContract.FourFeedPresenter presenter) {
    this.presenter = presenter;
  }

  private SectionsPagerAdapter pagerAdapter;

  @Override
  public void initViews() {
    // refreshGotoData loads gotoExtras first, so buildPagerSections can hand it to the pages as
    // arguments.
    refreshGotoData();

    pagerAdapter = buildPagerAdapter();
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    // Keeps three pages on each side of the current one alive.
    viewPager.setOffscreenPageLimit(3);
    viewPager.setAdapter(pagerAdapter);
    // Without moduleName, the ClientConfig default page is selected. Otherwise tabIndexOf picks
    // the key's page. A bottom key such as "msg" has no class in fragmentClassMap, matches no
    // page, and so selects the last page.
    if (TextUtils.isEmpty(moduleName)) {
      viewPager.setCurrentItem(defaultPageIndex(), false);
    } else {
      viewPager.setCurrentItem(tabIndexOf(moduleName), false);
    }
    teenageManager = new AntiAddictionManager(this);
    teenageManager.init();
    // A change of anti-addiction mode rebuilds the page list, because in the filtered layout
    // teenage mode removes the city, nearby and live pages.
    teenageManager.setListener(new AntiAddictionListener() {
      @Override
      public void onModeChanged() {
        refreshPagerAdapter();
      }

      @Override
      public void onModeUnchanged() {

      }
    });
  }

  /**
   * 创建viewPager的 {@link SectionsPagerAdapter}
   *
   * @return {@link SectionsPagerAdapter}
   */
  private SectionsPagerAdapter buildPagerAdapter() {
    SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
    adapter.setItems(buildPagerSections());
    return adapter;
  }

  /**
   * 根据配置项按顺序生成顶部 tab 列表.
   */
  private List<SectionsPagerAdapter.PageItem> buildPagerSections() {

    // 直播
    final boolean isAllowAccessLive = ClientConfig.getLiveSwitch() == 1;

    // 聊天
    final boolean isAllowAccessChatGroup = ClientConfig.getChatGroupSwitch() == 1;
    boolean isAllowAccessCity = ClientConfig.isCityEnabled();
    boolean isAllowAccessFeed = ClientConfig.isFeedEnabled();

    // 青少年模式
    final boolean isTeenageModeOn = PrefsStore.getTeenagerStatus() == 1;

    boolean isAllowAccessSquare = ClientConfig.isSquareEnabled();
    // 附近
    boolean isAllowAccessNear = ClientConfig.isNearByEnabled();

    String chatTitleStr = ClientConfig.getChatTitle();
    String squareStr = ClientConfig.getSquareTitle();
    String nearByStr = ClientConfig.getNearByTitle();

    List<SectionsPagerAdapter.PageItem> items = new ArrayList<>();

    // The "goto" extras are read here only when moduleName is set and they have not been read yet.
    // The same Bundle becomes the arguments of every page.
    if(!TextUtils.isEmpty(moduleName) && gotoExtras == null){
      gotoExtras = getIntent() != null ? getIntent().getParcelableExtra("goto") : null;
    }

    //广场
    final SectionsPagerAdapter.PageItem squareItem = new SectionsPagerAdapter.PageItem(
        squareStr, SquareFragment.class);
    // Every page item receives the same gotoExtras Bundle object, which is null when no extras
    // were read.
    squareItem.withArguments(gotoExtras);

    //同城
    final SectionsPagerAdapter.PageItem cityItem = new SectionsPagerAdapter.PageItem(
        getString(R.string.four_feed_title_city), CityFragment.class);
    cityItem.withArguments(gotoExtras);

    //直播
    final SectionsPagerAdapter.PageItem liveItem = new SectionsPagerAdapter.PageItem(
        getString(R.string.four_feed_title_live), LiveHallFragment.class
    );
    liveItem.withArguments(gotoExtras);

    //聊天
    final SectionsPagerAdapter.PageItem chatItem = new SectionsPagerAdapter.PageItem(
        chatTitleStr, RoomListFragment.class
    );
    chatItem.withArguments(gotoExtras);

    //推荐
    final SectionsPagerAdapter.PageItem feedItem = new SectionsPagerAdapter.PageItem(
        getString(R.string.four_feed_title_feed), FeedFragment.class
    );
    feedItem.withArguments(gotoExtras);

    //附近
    final SectionsPagerAdapter.PageItem nearByItem = new SectionsPagerAdapter.PageItem(
        nearByStr, NearByFragment.class
    );

    nearByItem.withArguments(gotoExtras);
    // The loader is cleared because refreshPagerAdapter rebuilds the list and adds the icon keys
    // again.
    tabIconLoader.clear();

    boolean newStyle = SettingStore.isFourFeedTab(this);
    // The new tab style lists all six pages in a fixed order, ignores the access switches and
    // teenage mode, and queues every icon.
    if (newStyle) {
      items.add(squareItem);
      items.add(cityItem);
      items.add(chatItem);
      items.add(nearByItem);
      items.add(liveItem);
      items.add(feedItem);

      tabIconLoader.add(TAG_MODULE_CITY, ClientConfig.getCityTabIcon(this));
      tabIconLoader.add(TAG_MODULE_LIVE, ClientConfig.getLiveTabIcon(this));
      tabIconLoader.add(TAG_MODULE_CHAT, ClientConfig.getChatTabIcon(this));
      tabIconLoader.add(TAG_MODULE_FEED, ClientConfig.getFeedTabIcon(this));
      tabIconLoader.add(TAG_MODULE_SQUARE, ClientConfig.getSquareTabIcon(this));
      tabIconLoader.add(TAG_MODULE_NEAR_BY, ClientConfig.getNearByTabIcon(this));
    } else {
      // Otherwise pages follow the order square, city, chat, nearby, live, feed, and each is gated
      // by its switch; city, nearby and live are also dropped in teenage mode. With teenage mode
      // on and square, chat and feed enabled, the list is square, chat, feed.
      if (isAllowAccessSquare) {
        items.add(squareItem);
        tabIconLoader.add(TAG_MODULE_SQUARE, ClientConfig.getSquareTabIcon(this));
      }

      if (isAllowAccessCity && !isTeenageModeOn) {
        items.add(cityItem);
        tabIconLoader.add(TAG_MODULE_CITY, ClientConfig.getCityTabIcon(this));
        // Reported every time the list is built with the city page, rebuilds included.
        EventReporter.reportTownTabShow();
      }

      if (isAllowAccessChatGroup) {
        // Icons for chat, nearby, live and feed are queued only when a non-empty icon is
        // configured; square and city icons are queued unconditionally.
        if (!TextUtils.isEmpty(ClientConfig.getChatTabIcon(this))) {
          tabIconLoader.add(TAG_MODULE_CHAT, ClientConfig.getChatTabIcon(this));
        }

        items.add(chatItem);
      }

      // 附近
      if (isAllowAccessNear && !isTeenageModeOn) {
        if (!TextUtils.isEmpty(ClientConfig.getNearByTabIcon(this))) {
          tabIconLoader.add(TAG_MODULE_NEAR_BY, ClientConfig.getNearByTabIcon(this));
        }

        items.add(nearByItem);
      }

      //直播间
      if (isAllowAccessLive && !isTeenageModeOn) {
        if (!TextUtils.isEmpty(ClientConfig.getLiveTabIcon(this))) {
          tabIconLoader.add(TAG_MODULE_LIVE, ClientConfig.getLiveTabIcon(this));
        }
        items.add(liveItem);
        EntranceLog.entranceShow();
      }

      if (isAllowAccessFeed) {
        if (!TextUtils.isEmpty(ClientConfig.getFeedTabIcon(this))) {
          tabIconLoader.add(TAG_MODULE_FEED, ClientConfig.getFeedTabIcon(this));
        }

        items.add(feedItem);
      }
    }
    // Loading starts after every key is added. The callback in tabIconLoader places icons by key,
    // so keys without a built page are skipped there.
    tabIconLoader.load();
    // 最终保底留feed流
    if (items.size() <= 0) {
      // Keeps the list non-empty, so the size - 1 fallback in tabIndexOf is never negative.
      items.add(feedItem);
    }

    return items;
  }

  /**
   * 获取 top tab 选项并且刷新
   */
  public void refreshPagerAdapter(){
    pagerAdapter = buildPagerAdapter();
    viewPager.setAdapter(pagerAdapter);
    // After a rebuild the last page is selected; in the filtered layout that is the feed page
    // whenever feed is enabled.
    viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
    updateTopTabLayout();
    onPageRefresh();
  }

  /**
   * 刷新顶部TabLayout
   */
  private void updateTopTabLayout() {
    topTabLayout.refresh();
  }

  /**
   * 初始化底部 tab，并用 {@link #handleIntent(Intent, boolean)} 处理启动参数
   */
  @Override
  public void initBottomTabs() {
    bottomTabContainer = (ViewGroup) rootLayout.findViewById(R.id.bottom_tab);
    // Created here with the presenter. handleIntent below needs it, along with viewPager from
    // initViews, to select tabs.
    bottomTabController = new BottomTabBar(bottomTabContainer, presenter);
    bottomTabController.refresh();

    // restore is true only on this first call, so a launch without moduleName also moves the pager
    // to the default page.
    handleIntent(getIntent(), true);

    MessageManager.getInstance().setListener(new NewMessageListener() {
      @Override public void updateMessageNum(int num) {
        // Red point -1 follows the message count: it is visible for any positive count and hidden
        // at zero or below.
        if (num > 0) {
          bottomTabController.setRedPointVisible(-1, true);
        } else {
          bottomTabController.setRedPointVisible(-1, false);
        }
      }

      @Override public void showMessageTip(MessageTip messageTip) {
        // Null tips are skipped, and showMessagePop also skips a tip while the message tab is
        // current.
        if (messageTip != null) {
          showMessagePop(messageTip);
        }
      }
    });

    // 底部红点
    updateMyRedDot(false);
    // Both this stored flag and updateMyRedDot can only turn red point -2 on here; neither of them
    // turns it off.
    if (PrefsStore.shouldShowRedDot(this)) {
      showMsgRedDot(true);
    }

    // Unregistered with the same key in onDestroy.
    MQTTManager.getInstance().registerMsgCallBack("chatroom", mqttCallback);
    // Cleared once the launch intent has been handled, so message or my fragments created later
    // get null arguments unless refreshGotoData reloads the extras.
    gotoExtras = null;
  }

  /**
   * 根据索引选择底部tab页.
   *
   * @param tabType 底部 tab 索引
   */
  public void selectBottomTab(int tabType) {
    if (bottomTabController != null) {
      // The BottomTabEvent is posted only when the bar exists.
      bottomTabController.selectTab(tabType);
      EventBus.getDefault().post(new BottomTabEvent(tabType));
    }

    // The recording bar is visible only on the middle tab while the feed page is current.
    showAudioRecord(isFeedTabActive());

    // report tracker
    FeedTabTracker.getInstance().onTabSelected(topTabLayout.getTabLayout(), viewPager, tabType);

    // hideMessagePop when msg tab selected
    if (tabType == 0) {
      hideMessagePop();
    }
  }

  private boolean isFeedTabActive() {
    // With the feed page at index 5 and pager item 5 on the middle tab, this gives true. When no
    // feed page is built, findTabIndex returns -1, which never equals a pager index.
    return bottomTabController.getCurrentTab() == 1
        && findTabIndex(TAG_MODULE_FEED, -1) == viewPager.getCurrentItem();
  }

  @Override
  public void onUserInfoReceived(UserInfo user) {
    // applyUserInfo runs on UiThreadPool, not on the caller's thread.
    UiThreadPool.getInstance().execute(() -> {
      applyUserInfo(user);
    });
  }

  private void applyUserInfo(UserInfo user) {
    // The nickname goes to the logged-out slot when nobody is logged in; icon, city and province
    // are stored either way.
    if (!UserInfoManager.isLogin(this)) {
      UserInfoManager.setUnloginNickName(user.getNickName());
    } else {
      UserInfoManager.setNickName(this, user.getNickName());
    }
    UserInfoManager.setIsOriginal(this, user.getIs_original());
    UserInfoManager.setUserIcon(this, user.getIcon());
    UserInfoManager.setCity(this, user.getCity());
    UserInfoManager.setProvince(this, user.getProvince());

    // The user's anti_addiction value is broadcast on EventBus, and onLoginPrompted posts 0 the
    // same way. Both MQTT clients are restarted after every update.
    EventBus.getDefault().post(new ToggleEvent(user.getAnti_addiction()));

    // restart mqtt.
    MQTTManager.getInstance().forceRestart();
    MQTTManager2.getInstance().restart();
  }

  @Override
  public void onLoginPrompted() {
    EventBus.getDefault().post(new ToggleEvent(0));
  }

  /**
   * 根据配置获取默认选中的 tab 索引
   */
  private int defaultPageIndex() {
    int configIndex = ClientConfig.getDefaultTab();
    String tagModule;

    // Config values 10 to 60, in steps of 10, choose live, chat, feed, city, square and nearby;
    // any other value picks feed. tabIndexOf then falls back to the last page, so value 40 with
    // the city page disabled selects the last page.
    switch (configIndex) {
      case 10:
        tagModule = TAG_MODULE_LIVE;
        break;
      case 20:
        tagModule = TAG_MODULE_CHAT;
        break;
      case 30:
        tagModule = TAG_MODULE_FEED;
        break;
      case 40:
        tagModule = TAG_MODULE_CITY;
        break;
      case 50:
        tagModule = TAG_MODULE_SQUARE;
        break;
      case 60:
        tagModule = TAG_MODULE_NEAR_BY;
        break;
      default:
        tagModule = TAG_MODULE_FEED;
    }

    return tabIndexOf(tagModule);
  }

  @Override
  public void initTopTabs() {

    topTabLayout = (TabLayoutContainer) findViewById(R.id.four_feed_top_tab);

    // onCreate makes the status bar transparent, so the top tabs are padded down by its height,
    // and the optional tint view is sized to match.
    topTabLayout.setPadding(0, statusBarHeight, 0, 0);
    // viewPager must already have been set by initViews.
    topTabLayout.setupWithViewPager(viewPager);

    View statusBarTint = findViewById(R.id.status_bar_tint);
    if (statusBarTint != null) {
      statusBarTint.getLayoutParams().height = statusBarHeight;
    }

    // monitor pager scrolled
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      // Every page selection re-evaluates whether the recording bar should show.
      @Override public void onPageSelected(int position) {
        showAudioRecord(isFeedTabActive());
      }
    });

    // tracker
    FeedTabTracker.getInstance().bindPager(viewPager, topTabLayout.getTabLayout());

    updateTopTabLayout();
  }

  /**
   * 寻找 tag 绑定的 Fragment 对应的 TabIndex
   *
   * @return 未找到时返回最后一个 tab 的索引
   */
  private int tabIndexOf(String key) {
    return findTabIndex(key, pagerAdapter.getItems().size() - 1);
  }

  /**
   * 寻找 tag 绑定的 Fragment 对应的 TabIndex
   * 如果找到则返回匹配的索引, 否则返回 defaultIndex.
   *
   * @param key TAG_MODULE_* 之一
   * @param defaultIndex 未找到时返回的索引
   * @return index of 'key'
   */
  private int findTabIndex(String key, int defaultIndex) {
    List<SectionsPagerAdapter.PageItem> pageInfo = pagerAdapter.getItems();
    int index = 0;
    // An unknown key gives a null class, which no page item built in buildPagerSections carries,
    // so it returns defaultIndex. The first page whose class matches wins.
    Class clazz = fragmentClassMap.get(key);
    for (SectionsPagerAdapter.PageItem item : pageInfo) {
      if (item.fragmentClass == clazz) {
        return index;
      }
      index++;
    }

    return defaultIndex;
  }

  @Override public boolean isActivityResumed() {
    return resumed;
  }

  /**
   * 处理 activity 启动时的参数情况
   * 包括： moduleName 和 "goto" 中的跳转 Intent
   *
   * @param intent activity的启动intent
   * @param restore true 时选中默认页签
   */
  private void handleIntent(Intent intent, boolean restore) {
    // With moduleName set, only the tab is restored and the "goto" intent is not launched.
    if (!TextUtils.isEmpty(moduleName)) {
      restoreTabSelection();
    } else {
      // Without moduleName, the middle tab is always forced.
      onBottomTabClicked(bottomTabIds[1]);
      if (restore) {
        viewPager.setCurrentItem(defaultPageIndex(), false);
      }
      showAudioRecord(isFeedTabActive());
      Intent notifyIntent = null;
      try {
        // A "goto" extra that is not an Intent is caught and ignored.
        notifyIntent = intent.getParcelableExtra("goto");
      } catch (ClassCastException e) {
        e.printStackTrace();
      }

      if (notifyIntent != null) {
        ComponentName componentName = notifyIntent.getComponent();
        if (componentName != null && CampaignActivity.class.getName().equals(componentName.getClassName())) {
          EMConstant.LoginPageSource from = (EMConstant.LoginPageSource)notifyIntent.getSerializableExtra("from");
          String page = null;
          // A push source yields page "push" and a Splash source yields "flash"; any other source
          // leaves page null.
          if(from.equals(EMConstant.LoginPageSource.push)) {
            page = "push";
          } else if(from.equals(EMConstant.LoginPageSource.Splash)) {
            page = "flash";
          }
          CampaignActivity.startWithTag(notifyIntent.getStringExtra("url"),from, page);
        } else {
          // Any other target is launched only if it resolves to an activity in this app's package;
          // otherwise the intent is dropped.
          ComponentName target = notifyIntent.resolveActivity(getPackageManager());
          if (target != null && getPackageName().equals(target.getPackageName())) {
            notifyIntent.setComponent(target);
            // All four URI-permission grant flags are cleared before the intent is relaunched, so
            // it carries no URI grants.
            notifyIntent.setFlags(notifyIntent.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            startActivity(notifyIntent);
          }
        }
      }
    }
  }

  /**
   * 读取跳转参数并通知已添加的 Fragment
   */
  private void refreshGotoData() {
    // Does nothing when there is no moduleName or no intent.
    if (TextUtils.isEmpty(moduleName) || getIntent() == null){
      return;
    }

    // gotoExtras is overwritten even when the intent has no "goto" extra, which leaves it null.
    gotoExtras = getIntent().getParcelableExtra("goto");
    if (gotoExtras == null){
      return;
    }

    List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
    if (fragmentList == null){
      return;
    }

    // Every added fragment that implements FeedLoadListener gets the new extras; other fragments
    // are not notified.
    for (Fragment f : fragmentList) {
      if (f instanceof FeedLoadListener) {
        ((FeedLoadListener) f).refreshData(gotoExtras);
      }
    }
  }

  @Override
  protected void onDestroy() {
    Logger2.error("----> FourFeedActivity onDestroy ");

    if (utilViewController != null) {
      utilViewController.release();
    }

    // Removing every pending message first stops video, notice and pop-hide callbacks from running
    // against a destroyed activity.
    handler.removeCallbacksAndMessages(null);
    MQTTManager.getInstance().forceStop();
    MQTTManager2.getInstance().stop();
    teenageManager.destroy();
    StartupPopManager.getInstance().reset();

    // Balances the register call in registerFragmentsAndBus.
    EventBus.getDefault().unregister(this);
    yiDetector.destroy();
    featureService.stop(this);

    fragmentClassMap.clear();

    // single instance resources
    UpcomingVideoList.getInstance().reset();
    FeedPositionTracker.getInstance().reset();
    VolumeListenerRegistry.getInstance().clearAllListeners();
    VideoFeedCache.getInstance().clear();

    // stop service
    if (daemonServiceIntent != null) stopService(daemonServiceIntent);

    // release asynchronous resources
    MQTTManager.getInstance().unregisterMsgCallBack("chatroom", mqttCallback);
    detachCommonHelper();
    releaseVideoCache();
    stopSeeleService();
    scheduleCacheCleanup();
    releaseUtilCache();
    clearRecordHolder();
    releaseFeedDataManager();
    clearMessageCallback();
    unregisterWifiScan();
    clearOfflineCache();
    unregisterAnalysis();
    unregisterLoginCallback();

    MediaControl.getInstance().setCallBListen(null);// 清除录音监听
    PushStreamManager.getInstance().release();
    LocationHelper.getInstance().stop();

    // react destroy
    if (reactInstanceManager != null){
      reactInstanceManager.onHostDestroy(this);
    }

    // The shared React Native host is destroyed only after this activity's onHostDestroy
    // notification.
    ReactHostManager.destroyInstance();
    MainApplication.initDone = false;

    // super.onDestroy runs last, after all shared resources are released.
    super.onDestroy();
  }

  private void unregisterLoginCallback() {
    // Done by resetting LoginManager2 as a whole rather than by removing loginCallback alone.
    LoginManager2.getInstance().reset();
  }

  private void unregisterAnalysis() {
    try {
      // Exceptions from unregistering are printed and swallowed, so the rest of onDestroy still
      // runs.
      Analysis.get().unregisterAct(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void clearOfflineCache() {
    // The cache is disposed only when the offline cache switch is 1.
    if (ClientConfig.getOfflineCacheSwitch(this) == 1) {
      OfflineSourceCache.getInstance().dispose();
    }
  }

  private void unregisterWifiScan() {
    SystemDetector.unRegisterScanWifiNetworks();
  }

  private void clearMessageCallback() {
    MessageManager.getInstance().removeListener(null);
  }

  private void releaseFeedDataManager() {
    AudioPlayer.getInstance().release();
  }

  private void clearRecordHolder() {
    RecordManager.getInstance().callback = null;
  }

  private void releaseUtilCache() {
    MarketEntryManager.getInstance().release();
  }

  private void scheduleCacheCleanup() {
    // Sent logs are deleted on UiThreadPool after the activity has gone.
    UiThreadPool.getInstance().execute(FourFeedActivity::clearAppCaches);
  }

  private static void clearAppCaches() {
    LogManager.getInstance().deleteSent();
  }

  private void stopSeeleService() {
    SeeleDownloader.getInstance(getApplicationContext()).dispose();
  }

  private void detachCommonHelper() {
    FileUtils.clearUhuhFiles(this);
  }

  private void releaseVideoCache() {
    com.danikula.videocache.HttpProxyCacheServer proxy = MainApplication.getVideoProxy2();
    if (proxy != null) {
      // The proxy's loaded-URL list is emptied in place before shutdown. Shutdown errors are
      // ignored, and the application's proxy reference is released afterwards.
      List urls = proxy.getLoadedUrls();
      if (urls != null && !urls.isEmpty()) {
        urls.clear();
      }
      try {
        proxy.shutdown();
      } catch (Exception e) {
        // ignored
      }

      MainApplication application = MainApplication.getInstance();
      if (application != null) {
        application.releaseVideoProxy();
      }
    }
  }

  @Override
  public LifecycleOwner getLifecycleOwner() {
    return lifecycleOwner;
  }

  /**
   * 获取顶部的 {@link TabLayout}.
   * @return {@link TabLayout}
   */
  @Override
  public TabLayout getTabLayout() {
    // Null until initTopTabs has set topTabLayout.
    if (topTabLayout == null) {
      return null;
    }
    return topTabLayout.getTabLayout();
  }

  /**
   * Codes for handler messages; they only need to differ from each other.
   */
  private static final int WHAT_APPEAR = 4396;
  private static final int WHAT_APPEAR_INVISIBLE = 4397;
  private final static int WHAT_NOTICE = 1001;

  @Override
  public void handleWeakMessage(Message msg) {

    switch (msg.what) {
      // Handles a video that became current, after the 48 ms coalescing in onVideoDataChanged. The
      // anti-addiction manager is told the user is active, then onVideoChange runs, with the flag
      // false while EMConstant.syncInProgress is set.
      case WHAT_APPEAR: {
        // 推荐流位置变化
        if (msg.obj instanceof VideoData) {
          currentVideo = (VideoData) msg.obj;
          teenageManager.notifyUserActive();
          LifecycleHelper.onVideoChange(this, currentVideo,
              !EMConstant.syncInProgress);
        }
      }
      break;

      // The pre-change report from onVideoData also updates currentVideo, but it does not count as
      // user activity.
      case WHAT_APPEAR_INVISIBLE: {
        if (msg.obj instanceof VideoData) {
          currentVideo = (VideoData) msg.obj;
          LifecycleHelper.onVideoPreChange(this, currentVideo,
              !EMConstant.syncInProgress);
        }
      }
      break;

      case WHAT_NOTICE: {
        UHMessage uhMessage = (UHMessage) msg.obj;
        if (uhMessage == null) {
          return;
        }
        // Only feed_unread_tips notices are acted on; other data types are ignored.
        switch (uhMessage.getData_type()) {
          case "feed_unread_tips": {
            // The show event is reported before the age check, so stale notices are reported too.
            // Reporting errors are printed and do not stop the handling.
            try {
              final Map<String, Object> extra = new HashMap<>();
              extra.put("time", System.currentTimeMillis());
              extra.put("msg_id", uhMessage.getMsg_id());
              extra.put("data_type", uhMessage.getData_type());

              LogReporter.getInstance().reportEvent("notice_pop_show", "", extra);
            } catch (Exception e) {
              e.printStackTrace();
            }

            // 如果此条消息过期，不执行任何操作
            if (uhMessage.getTs() < lastNoticeTs) {
              return;
            }

            // Only strictly older notices return above: with lastNoticeTs 500, ts 400 is dropped,
            // while ts 500 is accepted and stored.
            lastNoticeTs = uhMessage.getTs();
            JsonElement jsonElement = uhMessage.getPlain_data();
            // The summary is parsed with Gson only when the plain data is a JSON object; otherwise
            // only the timestamp advances.
            if (jsonElement != null && jsonElement.isJsonObject()) {
              MessageSummary summary = new Gson().fromJson(jsonElement, MessageSummary.class);
              MessageManager.getInstance().setSummary(summary);
            }
          }
          break;

          default: {
            // do nothing..
          }
          break;
        }
      }
      break;
    }
  }

  @Override
  public void onBottomTabClicked(int selectTab) {
    // Maps bar view ids to indices 0, 2 and 1. An unknown id still marks the user active below.
    switch (selectTab) {
      case R.id.four_feed_bottom_tab_msg:
        showMsgTab();

        selectBottomTab(0);
        EventReporter.reportNotice();
        break;
      case R.id.four_feed_bottom_tab_myself:
        showMyTab();
        selectBottomTab(2);
        EventReporter.reportMineClick();
        break;
      case R.id.four_feed_bottom_tab_talk:
        // Choosing the middle tab only hides the message and my fragments, which uncovers the
        // pager.
        onTalkTabSelected();
        selectBottomTab(1);
        break;
      default:
        break;
    }

    teenageManager.notifyUserActive();
  }

  @Override
  public void onTabReselected() {
  }

  @Override public void notifyPauseCurrentTab() {
    // ON_PAUSE goes to whatever page the current bottom tab shows: the tagged side fragment, or,
    // for the middle tab, the fragment at the pager's current index in the adapter's fragment
    // list.
    switch (bottomTabController.getCurrentTab()) {
      case 0: {
        if (getSupportFragmentManager().findFragmentByTag(TAG_BOTTOM_MSG) != null) {
          LifecycleHelper.notifyLifeState(
              getSupportFragmentManager().findFragmentByTag(TAG_BOTTOM_MSG),
              Lifecycle.Event.ON_PAUSE,
              ""
          );
        }
        break;
      }
      case 1: {
        int index = viewPager.getCurrentItem();
        List<Fragment> fragments = pagerAdapter.getFragments();
        if (fragments != null && !fragments.isEmpty()){
          // An index beyond the created fragments returns without notifying anything.
          if(index >= fragments.size()) return;
          Fragment fragment = fragments.get(index);
          LifecycleHelper.notifyLifeState(
              fragment,
              Lifecycle.Event.ON_PAUSE,
              ""
          );
        } else {
          V8Log.logError("FourFeedActivity", "fragments为空");
        }
        break;
      }
      case 2: {
        if (getSupportFragmentManager().findFragmentByTag(TAG_BOTTOM_USER) != null) {
          LifecycleHelper.notifyLifeState(
              getSupportFragmentManager().findFragmentByTag(TAG_BOTTOM_USER),
              Lifecycle.Event.ON_PAUSE,
              ""
          );
        }
        break;
      }
      default:
        break;
    }
  }

  @Override public void notifyResumeCurrentTab() {
    // Mirrors notifyPauseCurrentTab with ON_RESUME, except that an out-of-range index is logged
    // the same way as an empty list.
    switch (bottomTabController.getCurrentTab()) {
      case 0: {
        if (getSupportFragmentManager().findFragmentByTag(TAG_BOTTOM_MSG) != null) {
          LifecycleHelper.notifyLifeState(
              getSupportFragmentManager().findFragmentByTag(TAG_BOTTOM_MSG),
              Lifecycle.Event.ON_RESUME,
              ""
          );
        }
        break;
      }
      case 1: {
        int index = viewPager.getCurrentItem();
        List<Fragment> fragments = pagerAdapter.getFragments();
        if (fragments != null && !fragments.isEmpty() && index < fragments.size()){
          Fragment fragment = fragments.get(index);
          LifecycleHelper.notifyLifeState(
              fragment,
              Lifecycle.Event.ON_RESUME,
              ""
          );
        } else {
          V8Log.logError("FourFeedActivity", "fragments为空");
        }
        break;
      }
      case 2: {
        if (getSupportFragmentManager().findFragmentByTag(TAG_BOTTOM_USER) != null) {
          LifecycleHelper.notifyLifeState(
              getSupportFragmentManager().findFragmentByTag(TAG_BOTTOM_USER),
              Lifecycle.Event.ON_RESUME,
              ""
          );
        }
        break;
      }
      default:
        break;
    }
  }

  @Override public void notifyTabChange(int fromTab, int toTab) {
    // Only the middle tab's current pager fragment is notified, with reason "bottom_tab_change".
    // (0, 1) resumes it, (1, 2) pauses it, and (0, 2) notifies nothing.
    if (fromTab == 1) {
      int index = viewPager.getCurrentItem();
      List<Fragment> fragments = pagerAdapter.getFragments();
      if (fragments != null && !fragments.isEmpty() && index < fragments.size()){
        Fragment fragment = fragments.get(index);
        LifecycleHelper.notifyLifeState(
            fragment,
            Lifecycle.Event.ON_PAUSE,
            "bottom_tab_change"
        );
      }
    }
    if (toTab == 1) {
      int index = viewPager.getCurrentItem();
      List<Fragment> fragments = pagerAdapter.getFragments();
      if (fragments != null && !fragments.isEmpty() && index < fragments.size()){
        Fragment fragment = fragments.get(index);
        LifecycleHelper.notifyLifeState(
            fragment,
            Lifecycle.Event.ON_RESUME,
            "bottom_tab_change"
        );
      }
    }
  }

  @Override
  public String getSourceFrom() {
    return fromSource;
  }

  @Override
  public void setSourceFrom(String fromTag) {
    fromSource = fromTag;
  }

  private void showMsgTab() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    Fragment fragment = fragmentManager.findFragmentByTag(TAG_BOTTOM_MSG);
    Fragment showFragment;

    // 是否开启rn中心
    if (msgTabMode == 1) {
      // add msg center fragment
      if (!(fragment instanceof MsgCenterFragment)) {
        // 初始化rn
        initReactManager();

        // A React Native center replaces any native fragment under the same tag, after the host
        // has been made sure to exist. It receives gotoExtras as arguments and the shared instance
        // manager.
        showFragment = new MsgCenterFragment();
        showFragment.setArguments(gotoExtras);
        ((MsgCenterFragment)showFragment).setReactParams(reactInstanceManager, null);

        // add is used when the tag is unused, and replace when a fragment of the other kind holds
        // it.
        if (fragment == null) {
          transaction.add(getTabContainerId(), showFragment, TAG_BOTTOM_MSG);
        } else {
          transaction.replace(getTabContainerId(), showFragment, TAG_BOTTOM_MSG);
        }
      } else {
        showFragment = fragment;
      }
    } else {
      // add user msg fragment
      if (!(fragment instanceof UserMsgFragment)) {
        showFragment = new UserMsgFragment();
        showFragment.setArguments(gotoExtras);
        if (fragment == null) {
          transaction.add(getTabContainerId(), showFragment, TAG_BOTTOM_MSG);
        } else {
          transaction.replace(getTabContainerId(), showFragment, TAG_BOTTOM_MSG);
        }
      } else {
        // An existing UserMsgFragment consumes gotoExtras once and then clears it, so reselecting
        // the tab does not repeat the refresh.
        if (gotoExtras != null) {
          ((UserMsgFragment)fragment).refreshData(gotoExtras);
          gotoExtras = null;
        }
        showFragment = fragment;
      }
    }

    // hideTabFragments commits its own transaction first. Transactions run in commit order, so the
    // show committed next wins for the chosen fragment.
    hideTabFragments();
    transaction.show(showFragment).commitAllowingStateLoss();
  }

  private void initReactManager() {
    // Runs once per activity, and only when either side tab uses React Native. The host is resumed
    // immediately because the activity is already resumed when a tab is shown; later resumes and
    // pauses go through onResume and onPause.
    if ((msgTabMode == 1 || myTabMode == 1) && !reactStarted) {
      reactStarted = true;
      ReactHostManager.preloadInstance(getApplication());
      reactInstanceManager = ReactHostManager.getInstance();
      if (reactInstanceManager != null) {
        reactInstanceManager.onHostResume(this, this);
      }
    }
  }

  private void showMyTab() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    Fragment fragment = fragmentManager.findFragmentByTag(TAG_BOTTOM_USER);
    Fragment showFragment;

    // 是否开启我的中心
    if (myTabMode == 1) {
      // add user center fragment
      if (!(fragment instanceof MyCenterFragment)) {
        // 初始化rn
        initReactManager();

        // Follows the same pattern as showMsgTab; the native UserFragment is created without
        // arguments and without any React Native set-up.
        showFragment = new MyCenterFragment();
        showFragment.setArguments(gotoExtras);
        ((MyCenterFragment)showFragment).setReactParams(reactInstanceManager, null);
        if (fragment == null) {
          transaction.add(getTabContainerId(), showFragment, TAG_BOTTOM_USER);
        } else {
          transaction.replace(getTabContainerId(), showFragment, TAG_BOTTOM_USER);
        }
      } else {
        showFragment = fragment;
      }
    } else {
      // add user fragment
      if (!(fragment instanceof UserFragment)) {
        showFragment = new UserFragment();
        if (fragment == null) {
          transaction.add(getTabContainerId(), showFragment, TAG_BOTTOM_USER);
        } else {
          transaction.replace(getTabContainerId(), showFragment, TAG_BOTTOM_USER);
        }
      } else {
        showFragment = fragment;
      }
    }

    hideTabFragments();
    transaction.show(showFragment).commitAllowingStateLoss();
  }

  private void hideTabFragments() {
    // Hides both side fragments where present, leaving the pager visible unless a later
    // transaction shows one of them.
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    Fragment msgFragment = fragmentManager.findFragmentByTag(TAG_BOTTOM_MSG);
    Fragment myFragment = fragmentManager.findFragmentByTag(TAG_BOTTOM_USER);

    if (msgFragment != null) {
      transaction.hide(msgFragment);
    }

    if (myFragment != null) {
      transaction.hide(myFragment);
    }

    transaction.commitAllowingStateLoss();
  }

  private void onTalkTabSelected() {
    hideTabFragments();
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back goes first to a UserMsgFragment in the message tab, which can consume it. Every other
      // case falls into the double-press exit below, and back is always reported as handled.
      Fragment fragment =
          getSupportFragmentManager().findFragmentByTag(TAG_BOTTOM_MSG);
      // msg tab
      if (fragment instanceof MsgCenterFragment) {
        if (fragment.isAdded() && !fragment.isDetached()) {
        }
      } else if (fragment instanceof UserMsgFragment) {
        // if msgFragment handled key event, don't process anymore
        if (fragment.isAdded() && !fragment.isDetached() &&
            ((UserMsgFragment) fragment).handleKeyDown(keyCode, event)) {
          return true;
        }
      }

      // The first press shows the exit toast and stores its time; since lastBackPressTime starts
      // at 0, the first press always shows the toast. Presses at 10000 and 11500 ms exit (1500 ms
      // apart), while a second press at 12500 ms only shows the toast again.
      if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
        Toaster.show(getApplicationContext(),
            String.format(getString(R.string.exit_app), AppInfoUtils.getAppName(this)));
        lastBackPressTime = System.currentTimeMillis();
        return true;
      } else {
        // The exit is reported here with source BackTwice, and later exit reports are suppressed.
        AppLifecycleUtil.getInstance().reportAppExit(EMConstant.AppExitSource.BackTwice, System.currentTimeMillis());
        AppLifecycleUtil.getInstance().setSkipExitReport(true);

        File file = new File(EMConstant.tempDirPath);
        if (file.exists()) {
          // File.delete removes the temp path only if it is a file or an empty directory.
          file.delete();
        }

        // Calls the superclass onBackPressed, not this class's override, so React Native is not
        // asked on exit.
        super.onBackPressed();
      }

      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override public boolean canHandleBackPress() {
    int currentIndex = viewPager.getCurrentItem();
    List<SectionsPagerAdapter.PageItem> items = pagerAdapter.getItems();
    // An out-of-range index gives false instead of throwing.
    if (items == null || items.isEmpty() || currentIndex >= items.size()) {
      return false;
    }
    // True only on the middle tab with FeedFragment as the current page and no undismissed dialog
    // on top. isRoomListPageCurrent and the checks after it follow the same pattern for their own
    // page classes.
    return bottomTabController.getCurrentTab() == 1 &&
        items.get(currentIndex).fragmentClass == FeedFragment.class &&
        !isDialogShowing();
  }

  @Override
  public void refreshFeedTab(int refreshSource, boolean cache) {
    FeedFragment feedFragment;
    // Uses the first FeedFragment among the created fragments. If no fragment has been created
    // yet, the adapter's fragment for the last page is cast to FeedFragment.
    List<Fragment> fragments = pagerAdapter.getFragments();
    if (fragments != null && !fragments.isEmpty()) {
      feedFragment = null;
      for (Fragment fragment : fragments) {
        if (fragment instanceof FeedFragment) {
          feedFragment = ((FeedFragment) fragment);
          break;
        }
      }
    } else {
      feedFragment = (FeedFragment) pagerAdapter.getFragment(pagerAdapter.getItems().size() - 1);
    }

    if (feedFragment != null) {
      feedFragment.refresh(refreshSource, cache);
    }
  }

  @Override
  public void notifyFeedIndex(int id){
    FeedFragment feedFragment;
    // Finds the feed fragment the same way refreshFeedTab does.
    List<Fragment> fragments = pagerAdapter.getFragments();
    if (fragments != null && !fragments.isEmpty()) {
      feedFragment = null;
      for (Fragment fragment : fragments) {
        if (fragment instanceof FeedFragment) {
          feedFragment = ((FeedFragment) fragment);
          break;
        }
      }
    } else {
      feedFragment = (FeedFragment) pagerAdapter.getFragment(pagerAdapter.getItems().size() - 1);
    }

    if (feedFragment != null) {
      feedFragment.notifyIndex(id);
    }
  }

  @Override
  public List<VideoData> getCachedVideos() {
    List<VideoData> videos;

    // Reads under videoFeedLock. videos is the shared EMConstant.videoDataList itself, so when
    // that list exists the preloaded videos are appended into it. Only when it is null does a
    // fresh list receive them, and that list is not stored back.
    SplashScreenActivity.videoFeedLock.lock();
    videos = EMConstant.videoDataList;

    if (SplashScreenActivity.preloadedVideos != null && SplashScreenActivity.preloadedVideos.length > 0) {
      VideoData preloadedVideoData[] = SplashScreenActivity.preloadedVideos;
      if (videos == null) {
        videos = new ArrayList<>();
      }
      Collections.addAll(videos, preloadedVideoData);
    }
    try {
      // Unlock failures are printed rather than propagated.
      SplashScreenActivity.videoFeedLock.unlock();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return videos;
  }

  @Override
  public AntiAddictionManager getTeenageManager() {
    return teenageManager;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(SequenceEvent event) {
    // A positive sequence turns red point -2 on; the event is ignored until initBottomTabs has
    // built the bar.
    if (bottomTabController != null && event.getSequence() > 0) {
      showMsgRedDot(true);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAtyFinishEvent(SimpleEvent event) {
    // On each SimpleEvent, the coupon is refreshed from ClientConfig and the my red dot is checked
    // again.
    ChatManager.setCoupon(ClientConfig.getCoupon(MainApplication.getInstance()));
    updateMyRedDot(false);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserSignSuccessEvent(SignResultEvent event) {
    // The toast shows only when the activity is not finishing, the result code is 0 and the reward
    // count is positive. A reward count of 3 formats the message as 收获3朵金花.
    if (isFinishing() || !(event.getResult().getRewardCount() > 0 && event.getResult().getCode() == 0)) {
      return;
    }

    ToastDialog.builder(getSupportFragmentManager())
        .setIcon(getResources().getDrawable(R.drawable.square_toast_flower))
        .setTitle("签到成功")
        .setMessage(String.format("收获%d朵金花", event.getResult().getRewardCount()))
        .build();
  }

  public void showMsgRedDot(boolean show) {
    // Uses red point -2, separate from the -1 point driven by the message count listener;
    // updateMyRedDot lights this same point.
    bottomTabController.setRedPointVisible(-2, show);
  }

  public int getTabContainerId() {
    // Container shared by the message and my fragments.
    return R.id.four_feed_tab_container;
  }

  @Override
  public boolean isRoomListPageCurrent() {
    int currentIndex = viewPager.getCurrentItem();
    List<SectionsPagerAdapter.PageItem> items = pagerAdapter.getItems();
    if(items == null || items.isEmpty() || currentIndex >= items.size()) {
      return false;
    }
    return  bottomTabController.getCurrentTab() == 1
        && items.get(currentIndex).fragmentClass == RoomListFragment.class
        && !isDialogShowing();
  }

  @Override
  public boolean isCityPageCurrent() {
    int currentIndex = viewPager.getCurrentItem();
    List<SectionsPagerAdapter.PageItem> items = pagerAdapter.getItems();
    if(items == null || items.isEmpty() || currentIndex >= items.size()) {
      return false;
    }
    return  bottomTabController.getCurrentTab() == 1
        && items.get(currentIndex).fragmentClass == CityFragment.class
        && !isDialogShowing();
  }

  @Override
  public boolean isSquarePageCurrent() {
    int currentIndex = viewPager.getCurrentItem();
    List<SectionsPagerAdapter.PageItem> items = pagerAdapter.getItems();
    if(items == null || items.isEmpty() || currentIndex >= items.size()) {
      return false;
    }
    return  bottomTabController.getCurrentTab() == 1
        && items.get(currentIndex).fragmentClass == SquareFragment.class
        && !isDialogShowing();
  }

  @Override
  public boolean isLivePageCurrent() {
    int currentIndex = viewPager.getCurrentItem();
    List<SectionsPagerAdapter.PageItem> items = pagerAdapter.getItems();
    if(items == null || items.isEmpty() || currentIndex >= items.size()) {
      return false;
    }
    return  bottomTabController.getCurrentTab() == 1
        && items.get(currentIndex).fragmentClass == LiveHallFragment.class
        && !isDialogShowing();
  }

  @Override
  public boolean isNearByPageCurrent() {
    int currentIndex = viewPager.getCurrentItem();
    List<SectionsPagerAdapter.PageItem> items = pagerAdapter.getItems();
    if(items == null || items.isEmpty() || currentIndex >= items.size()) {
      return false;
    }
    return  bottomTabController.getCurrentTab() == 1
        && items.get(currentIndex).fragmentClass == NearByFragment.class
        && !isDialogShowing();
  }

  @Override
  public void onVideoDataChanged(VideoData videoData, boolean isLocMusic) {
    // Coalesces rapid reports: a pending WHAT_APPEAR is dropped and a new one is posted 48 ms
    // later. Calls at 0 and 30 ms therefore deliver only the second video, at about 78 ms.
    if (handler.hasMessages(WHAT_APPEAR)) {
      handler.removeMessages(WHAT_APPEAR);
    }
    Message msg = handler.obtainMessage(WHAT_APPEAR);
    msg.obj = videoData;
    handler.sendMessageDelayed(msg, 48);
  }

  @Override
  public void onVideoData(VideoData videoData) {
    // Applies the same 48 ms coalescing to pre-change reports under WHAT_APPEAR_INVISIBLE.
    if (handler.hasMessages(WHAT_APPEAR_INVISIBLE)) {
      handler.removeMessages(WHAT_APPEAR_INVISIBLE);
    }

    Message msg = handler.obtainMessage(WHAT_APPEAR_INVISIBLE);
    msg.obj = videoData;
    handler.sendMessageDelayed(msg, 48);
  }

  //////////////////// mqtt ////////////////////
  private MQTTCallBack mqttCallback;

  private void showMessagePop(MessageTip messageTip) {
    // 如果在消息中心页面就不弹出去
    if (bottomTabController.getCurrentTab() == 0) {
      return;
    }
    View view = MessageTipViewFactory.getInstance().createTipView(mContext, messageTip);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Tapping the pop hides it, switches to the message tab and reports the change from the
          // previous tab. Coming from the middle tab, that pauses the current pager page.
          hideMessagePop();
          int fromTab = bottomTabController.getCurrentTab();
          onBottomTabClicked(R.id.four_feed_bottom_tab_msg);
          notifyTabChange(fromTab, 0);
          EventLogger.getInstance().logEvent(new SideNotice(EMConstant.SideSource.click_pop, messageTip.getMsgType()));
        }
      });
      bottomTabController.showTips(view);

      // The interval is in seconds, so a configured 5 hides the pop after 5000 ms. The hide
      // runnable stays pending until it fires or onDestroy clears the handler.
      int duration = ClientConfig.getChatMsgTipsInterval(MainApplication.getInstance());
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          hideMessagePop();
        }
      }, duration * 1000);

      Map<String, Object> args = new HashMap<>();
      args.put("type", messageTip.getMsgType());
      LogReporter.getInstance().reportEvent("notice_pop_up_show", "", args);
    }
  }

  private void hideMessagePop() {
    bottomTabController.hideTips();
  }

  /**
   * 更新底部 我的 tab 处的红点状态
   * @param newVersion true: 记录当前配置的版本; false: 配置版本大于已记录版本时显示红点
   */
  public void updateMyRedDot(boolean newVersion) {
    int versionConfig = ClientConfig.getMyRedCornerVersion(this);
    if (newVersion) {
      PrefsStore.putInt(this, "SP_ACTIVITY_GUIDE", "my_red_corner", versionConfig);
      return;
    }

    // With nothing stored, the history defaults to 0, so any positive configured version lights
    // the dot until updateMyRedDot(true) records it. Configured 3 over stored 2 shows the dot;
    // equal versions do not.
    int history = PrefsStore.getInt(this, "SP_ACTIVITY_GUIDE", "my_red_corner", 0);
    if (versionConfig > history) {
      showMsgRedDot(true);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // QQ 分享回调
    if (requestCode == 10103) {
      // currentVideo is the last video that handleWeakMessage recorded.
      Tencent.onActivityResultData(requestCode, resultCode, data,
          new QQShareListener(this, currentVideo));
    }
  }

  public boolean isDialogShowing() {
    List<Fragment> list = getSupportFragmentManager().getFragments();
    if (list != null && !list.isEmpty()) {
      // Only the last fragment in the manager's list is inspected. A dismissed or non-dialog last
      // fragment counts as no dialog, whatever sits below it.
      Fragment fragment = list.get(list.size() - 1);
      if (fragment instanceof DialogFragment) {
        if (!((DialogFragment) fragment).isDismissed()) {
          return true;
        }
      }
    }

    return false;
  }

  @Override public void onAttachedToWindow() {
    super.onAttachedToWindow();

    long launchDuration = MainApplication.getInstance().getLaunchDuration();
    // EMConstant.requestCounter is used here as a start timestamp. The cold-start time in whole
    // seconds is ((now - requestCounter) + launchDuration) / 1000, truncated: 1500 ms elapsed plus
    // 800 ms of launch gives 2300 / 1000 = 2. It is logged only when both values are positive,
    // then the launch times are reset.
    if (launchDuration > 0 && EMConstant.requestCounter > 0) {
      EventLogger.getInstance().logEvent(new ColdStartLog((long) (((System.currentTimeMillis() - EMConstant.requestCounter) + (double)launchDuration) / (double) 1000)));
      MainApplication.getInstance().resetLaunchTimes();
    }
  }

  @Override public boolean isPresenterReady() {
    return this.presenter.isReady();
  }

  /**
   * 底部 tab 对应 Fragment 的 tag
   */
  private static final String TAG_BOTTOM_MSG = "bottom_tab_msg";
  private static final String TAG_BOTTOM_USER = "bottom_tab_myself";

  /**
   * moduleName 中表示底部 tab 的 key
   */
  private static final String KEY_BOTTOM_MSG = "msg";
  private static final String KEY_BOTTOM_USER = "user";

  /**
   * 各模块的tab key
   */
  private static final String TAG_MODULE_LIVE = "live";
  private static final String TAG_MODULE_CHAT = "chat";
  private static final String TAG_MODULE_FEED = "feed";
  private static final String TAG_MODULE_CITY = "city";
  private static final String TAG_MODULE_SQUARE = "square";
  private static final String TAG_MODULE_NEAR_BY = "nearby";

  /**
   * Shared by all instances and only ever incremented, so at most 100 failed sends are retried
   * across the process.
   */
  private static int blackboxRetryCount = 0;
  /**
   * Static callback given to FMAgent; each blackbox it delivers is sent on UiThreadPool.
   */
  static FMCallback tongdunCallback = new FMCallback() {
    @Override public void onEvent(String blackbox) {
      UiThreadPool.getInstance().execute(() -> FourFeedActivity.sendTongdunBlackbox(blackbox));
    }
  };

  private void initTongdun() {
    // Initialised with this activity and the production environment.
    FMAgent.initWithCallback(this, FMAgent.ENV_PRODUCTION, tongdunCallback);
  }

  private static void sendTongdunBlackbox(String blackbox) {
    String udid = MainApplication.getInstance().getUdid2();
    // A missing udid or blackbox stops the send with a log entry and no retry.
    if (TextUtils.isEmpty(udid)) {
      Log.e("tongdun", "udid empty");
      return;
    }

    if (TextUtils.isEmpty(blackbox)) {
      Log.e("tongdun", "blackbox empty");
      return;
    }

    // The request body is a SendTongdunBlackboxReq serialised to JSON with Gson.
    final String json =
        new Gson()
            .toJson(new SendTongdunBlackboxReq(udid, blackbox));
    Call<BaseRsp> call =
        MainApplication.getInstance().getPipClient().getApi().reportBlockbox(json);
    RspCall callback = new RspCall<Object>(Object.class) {
      @Override
      public void onReturn(Object rsp) {
        // A successful reply stores "tongdun" = 1 in the SETTING preferences; the response payload
        // itself is not read.
        markTongdunSent((RealRsp) rsp);
      }

      public void markTongdunSent(RealRsp<Object> payload) {
        MainApplication.getInstance()
            .getSharedPreferences("SETTING", Context.MODE_PRIVATE)
            .edit()
            .putInt("tongdun", 1)
            .apply();
      }

      @Override
      public void onError(Throwable e) {
        // The retry back-off grows by one second per failure and is capped at 4 s. Failures 1 to 4
        // wait 1, 2, 3 and 4 s, later ones wait 4 s, and after 100 failures sending stops.
        if (blackboxRetryCount >= 100) {
          Log.d("tongdun", "blackbox send fail");
          return;
        }
        blackboxRetryCount++;
        // Computed in int; with the count capped at 100, the product stays far below overflow.
        long delay = blackboxRetryCount * 1000;
        if (delay >= 4000) {
          delay = 4000;
        }
        // new Handler() binds to the Looper of the thread running onError, and the resend itself
        // again goes through UiThreadPool.
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            UiThreadPool.getInstance().execute(() -> FourFeedActivity.sendTongdunBlackbox(blackbox));
          }
        }, delay);
      }
    };

    MainApplication.getInstance()
        .getPipClient()
        .asyncRequest(call, callback);
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      DebugLogger.logDebug("FOUR onWindowFocusChanged: has Focused");
    }
  }

  /**
   * Set by restoreState and removed again on the next onNewIntent.
   */
  private CommentFragment commentFragment;

  private void startDebugService() {
    Intent intent = new Intent(this, DebugService.class);
    // The same DebugService is started with action "show" here and with "hide" in
    // stopDebugService.
    intent.putExtra(PARAM_ACTION, "show");
    startService(intent);
  }

  private void stopDebugService() {
    Intent intent = new Intent(this, DebugService.class);
    intent.putExtra(PARAM_ACTION, "hide");
    startService(intent);
  }

  @Override public void onBackPressed() {
    // Once a React Native instance exists, back goes to it instead of the default handling.
    if (reactInstanceManager != null) {
      reactInstanceManager.onBackPressed();
    } else {
      super.onBackPressed();
    }
  }

  @Override public void invokeDefaultOnBackPressed() {

  }

  @Override public void restoreState(Bundle bundle) {
    // Recreates the comment dialog from the saved bundle and shows it with an empty tag;
    // onNewIntent removes it.
    commentFragment = CommentFragment.createFragment(bundle);
    commentFragment.show(getSupportFragmentManager(), "");
  }

  @Override public void onPointerCaptureChanged(boolean hasCapture) {

  }

  @Override
  public void onPageRefresh() {

  }

  @Override public boolean isInterceptEnabled() {
    return false;
  }

  /**
   * Extra key that carries the show or hide action to DebugService.
   */
  static final String PARAM_ACTION = "action";
}
