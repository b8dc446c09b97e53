package com.zalretor.android.jarvis;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.huawei.android.hms.agent.HMSAgent;
import com.tencent.bugly.crashreport.CrashReport;
import com.zalretor.android.foundation.Foundation;
import com.zalretor.android.foundation.speedy.SpeedyConfig;
import com.zalretor.android.foundation.speedy.okhttp.ResponseCodeInterceptor;
import com.zalretor.android.jarvis.api.TokenInterceptor;
import com.zalretor.android.jarvis.login.UserManager;
import com.zalretor.android.jarvis.share.ShareManager;
import com.zalretor.android.lib.jarvis.MainApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Application entry point that sets up crash reporting, user state, networking, sharing, analytics
 * and Huawei services.
 */
public class JarvisApplication extends MainApplication {

  public static final String API_URL = "https://api.example/";
  public static final String API_H5_URL = "https://web.example/";

  /** The game's settings: "game_host" and "h5_host" (host[:port]) name its server and web pages. */
  public static final String HOST_SETTINGS = "jarvis_hosts";

  private final SharedPreferences.OnSharedPreferenceChangeListener hostListener =
          new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
              if ("game_host".equals(key)) {
                initSpeedy();
              }
            }
          };

  /** The game server's base URL: the "game_host" setting, else API_URL. */
  public static String getApiUrl() {
    String host = getApp().getSharedPreferences(HOST_SETTINGS, MODE_PRIVATE).getString("game_host", null);
    return host == null ? API_URL : "http://" + host + "/";
  }

  /** The game's web pages' base URL: the "h5_host" setting, else the game host's, else API_H5_URL. */
  public static String getH5Url() {
    SharedPreferences prefs = getApp().getSharedPreferences(HOST_SETTINGS, MODE_PRIVATE);
    String host = prefs.getString("h5_host", prefs.getString("game_host", null));
    return host == null ? API_H5_URL : "http://" + host + "/";
  }

  public static int getResColor(int resId) {
    return getApp().getResources().getColor(resId);
  }

  public static JarvisApplication get() {
    return (JarvisApplication) instance;
  }

  @Override protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex must be installed here, before any class from a secondary dex loads; Foundation is
    // activated only after it.
    MultiDex.install(this);
    initFoundation(base);
  }

  @Override public void onCreate() {
    super.onCreate();
    // instance is set before the init steps so get() and getResColor work inside them.
    instance = this;
    initBugly();
    initUserInfo();
    initSpeedy();
    Fresco.initialize(this);
    initShare();
    initUmeng();
    initHuawei();
    getSharedPreferences(HOST_SETTINGS, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(hostListener);
  }

  private void  initHuawei(){
    HMSAgent.init(this);
  }

  private void initUmeng() {
    MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    UMConfigure.init(this, 1, null);
  }

  private void initShare() {
    ShareManager.get().attach(this).registerAll();
  }

  private void initUserInfo() {
    UserManager.get().init();

    if (UserManager.get().isLogin()) {
      // The game user's uid is copied, as a string, into the foundation user manager only when
      // logged in.
      com.zalretor.android.foundation.user.UserManager.get().setUid(UserManager.get().getGameUserInfo().uid + "");
    }
  }

  private void initFoundation(Context base) {
    Foundation.get().active(base);
  }

  private void initSpeedy() {
    SpeedyConfig config = genSpeedyConfig(getApiUrl());
    // The Glide config has only a base URL and isHttps false, with no interceptors; the API and
    // token setups share one config.
    SpeedyConfig glideConfig = new SpeedyConfig();
    glideConfig.baseUrl = getApiUrl();
    glideConfig.isHttps = false;
    Foundation.get().activeObservableApiSpeedy(this, config);
    Foundation.get().activeObservableTokenSpeedy(this, config);
    Foundation.get().activeGlideSpeedy(this, glideConfig);
  }

  private SpeedyConfig genSpeedyConfig(String url) {
    SpeedyConfig result = new SpeedyConfig();
    result.baseUrl = url;

    List<Interceptor> interceptors = new ArrayList<>(3);
    TokenInterceptor tokenInterceptor = new TokenInterceptor();
    ResponseCodeInterceptor responseCodeInterceptor = new ResponseCodeInterceptor(10);

    // Token interceptor is added before the response code interceptor, so it sits earlier in the
    // chain.
    interceptors.add(tokenInterceptor);
    interceptors.add(responseCodeInterceptor);
    result.interceptors = interceptors;
    return result;
  }

  private void initBugly() {
    try {
      CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
