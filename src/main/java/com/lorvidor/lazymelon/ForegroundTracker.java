package com.lorvidor.lazymelon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.hotfix.PluginManager;

/**
 * Tracks how many activities are started, via the `onActivityStarted`
 * and `onActivityStopped` callbacks, and since when none has been started.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

  private static ForegroundTracker instance;
  private Context context;

  /**
   * Set to the time the last started activity stopped; zero while any
   * activity is started
   */
  private long backgroundSince = 0;

  /**
   * Counter for the number of started activities we have...
   */
  private int startedCount = 0;

  /**
   * Returns the shared tracker, creating it with the given context on the first call.
   *
   * @param baseContext
   * @return
   */
  public static ForegroundTracker getInstance(Context baseContext) {
    // Only the context from the first call is kept; later arguments are ignored.
    if (instance == null) {
      instance = new ForegroundTracker(baseContext);
    }
    return instance;
  }

  private ForegroundTracker(Context context) {
    this.context = context;
  }

  // True while no activity is started
  public boolean isForeground() {
    return startedCount == 0;
  }

  /**
   * Returns the time in milliseconds since the last started activity stopped
   * while no activity is started, otherwise -1.
   *
   * @return
   */
  public long getBackgroundDuration() {
    // Before any activity has stopped, backgroundSince is still 0, so this returns the full
    // current epoch time.
    if (isForeground()) {
      return System.currentTimeMillis() - backgroundSince;
    }

    return -1;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityStarted(Activity activity) {
    activity.getClass().getName();
    getBackgroundDuration();

    // Increment our started count and reset the background time ...
    startedCount++;
    backgroundSince = 0;
    // Refresh the js bundle at most once every ten minutes
    long now = System.currentTimeMillis();
    // 10 * 60 * 1000 = 600000 ms. lastHotfixCheck starts at 0, so the first start always triggers
    // a refresh.
    if (now - lastHotfixCheck > 10 * 60 * 1000) {
      lastHotfixCheck = now;
      // The sync runs on UiThreadPool rather than inline in the lifecycle callback.
      UiThreadPool.getInstance().execute(() -> refreshJsBundle());
    }
  }

  // 上次检测时间
  private long lastHotfixCheck;

  private static void refreshJsBundle() {
    PluginManager.getInstance().syncPlugins("jsbundle");
  }

  @Override
  public void onActivityResumed(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivityStopped(Activity activity) {
    // If we've stopped as many times as we've started, update the
    // background since information ...
    startedCount--;
    // Only the stop that brings the count back to zero sets the time.
    if (startedCount == 0) {
      backgroundSince = System.currentTimeMillis();
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }
}
