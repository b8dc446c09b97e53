/*
 * Base AppCompat activity that adds shared setup to the platform lifecycle. onCreate sets the
 * entry animation, runs init when canInit allows, notifies the callbacks registered through UiKit,
 * and optionally prepares swipe-back. It then builds the status bar helper and caches the API
 * level, preferences and system managers. Later lifecycle overrides forward each event to the same
 * UiKit callback list, which they fetch again on every event. Subclasses steer behaviour through
 * isSwipeBack, useDefaultAnim and canInit; the other methods help with screen metrics, navigation
 * bar detection, window alpha and toasts.
 */
package com.lorvidor.lazymelon.uikit.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.jude.swipbackhelper.b;
import com.jude.swipbackhelper.d;
import com.lorvidor.lazymelon.uikit.UiKit;
import com.lorvidor.lazymelon.uikit.density.DensityUtil;
import com.lorvidor.lazymelon.uikit.statusbar.StatusBarFactory;
import com.lorvidor.lazymelon.uikit.statusbar.StatusBarStyle;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Base activity component of the user interface. It provides mechanism for setting up UI View
 */
public abstract class BaseActivity extends AppCompatActivity {


  /**
   * Holds the last height read by getStatusBarHeight; stays 0 when the platform dimension is not
   * found.
   */
  protected int statusBarHeight = 0;

  protected String mUdid;
  /**
   * True between onResume and onPause, set by those two overrides.
   */
  protected boolean isForeground;
  protected Context mContext;

  protected WindowManager windowManager;
  protected InputMethodManager mInputMethodManager;
  protected SharedPreferences sharedPreferences;
  protected int androidApiLevel;
  /**
   * Assigned only in onCreate, so setStatusBarTransparent and setStatusBarTextColor must not run
   * before onCreate.
   */
  StatusBarStyle statusBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (useDefaultAnim()) {
      overridePendingTransition(R.anim.activity_right_in, R.anim.activity_no);
    }
    super.onCreate(savedInstanceState);
    if (canInit()) {
      init(savedInstanceState);
    }
    // Callbacks hear about creation after init, so mContext is already set unless canInit returned
    // false.
    notifyDelegateOnCreate();

    // Swipe-back is prepared here, installed in onPostCreate and torn down in onDestroy; all three
    // steps check isSwipeBack, so its value must not change during the activity's life.
    if (isSwipeBack()) {
      createSwipeBack();
    }

    statusBar = StatusBarFactory.create();
    // Called for its side effect of filling statusBarHeight; the returned value is dropped.
    getStatusBarHeight();

    androidApiLevel = Build.VERSION.SDK_INT;//手机系统版本号
    // Mode 0 is MODE_PRIVATE, so the SETTING file belongs to this app only.
    sharedPreferences = getSharedPreferences("SETTING", 0);
    initManager();
  }

  private void notifyDelegateOnCreate() {
    // The list is null until UiKit's builder has had addActivityCallback called, which is why
    // every notifier checks for null.
    List<ActivityLifecycleCallback> callbacks = UiKit.getActivityCallbacks();
    if (callbacks != null) {
      for (ActivityLifecycleCallback callback : callbacks) {
        callback.onActivityCreated(this);
      }
    }
  }


  /**
   * Returns the system navigation_bar_height dimension in pixels, or 0 when hasNavBar reports no
   * bar or the resource id is missing.
   */
  public int getNavigationBarHeight(Context context) {
    int result = 0;
    if (hasNavBar(context)) {
      Resources res = context.getResources();
      int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
      if (resourceId > 0) {
        result = res.getDimensionPixelSize(resourceId);
      }
    }
    return result;
  }

  /**
   * 检查是否存在虚拟按键栏
   *
   * @param context 上下文
   * @return 判断是否存在虚拟按键栏
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public boolean hasNavBar(Context context) {
    Resources res = context.getResources();
    // A zero id means the framework config flag does not exist on this build, and the menu-key
    // fallback below decides instead.
    int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
    if (resourceId != 0) {
      boolean hasNav = res.getBoolean(resourceId);
      // check override flag
      String sNavBarOverride = getNavBarOverride();
      // The qemu.hw.mainkeys property overrides the config flag: "1" forces no bar, "0" forces a
      // bar, and any other value, including null, keeps the config value.
      if ("1".equals(sNavBarOverride)) {
        return false;
      } else if ("0".equals(sNavBarOverride)) {
        return true;
      }
      return hasNav;
    } else { // fallback
      // Without the config resource, the device counts as having an on-screen bar exactly when it
      // lacks a permanent menu key.
      return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }
  }

  /**
   * 判断虚拟按键栏是否重写
   *
   * @return 是否重写虚拟按键栏
   */
  @SuppressWarnings("all")
  private String getNavBarOverride() {
    String sNavBarOverride = null;
    // SystemProperties is reached through reflection; below KitKat, or if any reflective step
    // throws, the result is null and hasNavBar keeps the config value.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      try {
        Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
        Method m = systemPropertiesClass.getDeclaredMethod("get", String.class);
        m.setAccessible(true);
        sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
      } catch (Throwable e) {
      }
    }
    return sNavBarOverride;
  }


  // -----------------------------------------------------------------------
  // ACTIVITY LIFECYCLE CALLBACK
  // -----------------------------------------------------------------------

  @Override
  protected void onResume() {
    super.onResume();
    isForeground = true;
    notifyDelegateOnResume();
  }

  private void notifyDelegateOnResume() {
    List<ActivityLifecycleCallback> callbacks = UiKit.getActivityCallbacks();
    if (callbacks != null) {
      for (ActivityLifecycleCallback callback : callbacks) {
        callback.onActivityResumed(this);
      }
    }
  }


  @Override
  protected void onPause() {
    super.onPause();
    isForeground = false;
    notifyDelegateOnPause();
  }

  private void notifyDelegateOnPause() {
    List<ActivityLifecycleCallback> callbacks = UiKit.getActivityCallbacks();
    if (callbacks != null) {
      for (ActivityLifecycleCallback callback : callbacks) {
        callback.onActivityPaused(this);
      }
    }
  }


  @Override
  protected void onStop() {
    super.onStop();
    notifyDelegateOnStop();
  }

  private void notifyDelegateOnStop() {
    List<ActivityLifecycleCallback> callbacks = UiKit.getActivityCallbacks();
    if (callbacks != null) {
      for (ActivityLifecycleCallback callback : callbacks) {
        callback.onActivityStopped(this);
      }
    }
  }


  /**
   * Init something
   */
  protected final void init(Bundle savedInstanceState) {
    // Final, so subclasses cannot replace it; returning false from canInit is the only way to skip
    // it, and that leaves mContext null.
    mContext = this.getApplicationContext();
  }

  /**
   * if you override this method, you may init ui view yourself
   */
  protected boolean canInit() {
    return true;
  }

  public String getUdid() {
    return mUdid;
  }

  public int getStatusBarHeight() {
    // Looks the id up on every call; if it is missing, the previously cached value, initially 0,
    // is returned.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = getResources().getDimensionPixelSize(resourceId);
    }
    return statusBarHeight;
  }

  /**
   * Reads the status_bar_height field of the internal R.dimen class by reflection and uses it as a
   * resource id; any failure prints the stack trace and returns 0.
   */
  protected int getStatusBarHeights() {
    int statusBarHeights = 0;
    try {
      Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
      Object dimen = dimenClass.newInstance();
      Field field = dimenClass.getField("status_bar_height");
      int resId = Integer.parseInt(field.get(dimen).toString());
      statusBarHeights = getResources().getDimensionPixelSize(resId);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return statusBarHeights;
  }


  protected void setStatusBarTransparent() {
    setStatusBarTransparent(false);
  }

  protected void setStatusBarTransparent(boolean transparent) {
    statusBar.setupStatusBar(this, transparent);
  }


  protected void setStatusBarTextColor(boolean isBlack) {
    statusBar.setLightStatusBar(this, isBlack);
  }


  /**
   * 位置窗口透明度
   *
   * @param alpha
   */
  public void backgroundAlpha(float alpha) {
    // The alpha covers the whole window, from 0 (transparent) to 1 (opaque), and takes effect only
    // once the attributes are written back.
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.alpha = alpha;

    getWindow().setAttributes(lp);
  }

  /**
   * 初始化系统相关的manager
   */
  private void initManager() {
    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
  }


  /**
   * 获取真实屏幕长宽
   *
   * @return point x--width  y--heigth
   */
  public Point getWindowRealWH() {
    Display display;
    DisplayMetrics metrics;
    // From API 17, getRealMetrics is called directly. Older versions look it up by reflection, and
    // if that fails the new DisplayMetrics keeps its zero fields, so the result is Point(0, 0).
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      metrics = new DisplayMetrics();
      display = getWindowManager().getDefaultDisplay();
      display.getRealMetrics(metrics);
    } else {
      display = getWindowManager().getDefaultDisplay();
      metrics = new DisplayMetrics();
      try {
        Class<?> displayClass = Class.forName("android.view.Display");
        Method method = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
        method.invoke(display, metrics);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return new Point(metrics.widthPixels, metrics.heightPixels);
  }


  @Override
  protected void onDestroy() {
    // Swipe-back is torn down before super.onDestroy, while callbacks are notified after it.
    if (isSwipeBack()) {
      destroySwipeBack();
    }
    super.onDestroy();
    notifyDelegateOnDestroy();

    // The same exit animation is also set in finish; both apply only when useDefaultAnim returns
    // true.
    if (useDefaultAnim()) {
      overridePendingTransition(R.anim.activity_no, R.anim.activity_right_out);
    }
  }

  private void notifyDelegateOnDestroy() {
    List<ActivityLifecycleCallback> callbacks = UiKit.getActivityCallbacks();
    if (callbacks != null) {
      for (ActivityLifecycleCallback callback : callbacks) {
        callback.onActivityDestroyed(this);
      }
    }
  }

  /**
   * 获取SharedPreferences
   */
  public SharedPreferences getSharedPreferences() {
    return sharedPreferences;
  }

  /**
   * 显示短toast
   *
   * @param message
   */
  public void showToast(String message) {
    Toaster.show(this, message);
  }

  /**
   * 显示长toast
   *
   * @param message
   */
  public void showLongToast(String message) {
    Toaster.show(this, message, Toaster.durationLong);
  }

  // -----------------------------------------------------------------------
  // SWIPE BACK
  // -----------------------------------------------------------------------

  protected boolean isSwipeBack() {
    // Defaults to false, so the swipe-back steps in onCreate, onPostCreate and onDestroy are
    // skipped.
    return false;
  }

  private void createSwipeBack() {
    // Passes this activity and 30 dp converted to pixels to the swipe-back helper; every method of
    // the listener given here is empty.
    b.c(this);
    b.b(this)
        .a(DensityUtil.dpToPx(this, 30.0F))
        .a(new d() {
          @Override
          public void onScrollToClose() {

          }

          @Override
          public void onEdgeTouch() {

          }

          @Override
          public void onScroll(float percentage, int leftOffset, int topOffset) {
          }
        });
  }

  @Override
  protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    if (isSwipeBack()) {
      b.d(this);
    }
  }

  private void destroySwipeBack() {
    b.e(this);
  }

  @Override
  public void finish() {
    // Sets the exit animation right after super.finish, paired with the entry animation set in
    // onCreate.
    super.finish();
    if (useDefaultAnim()) {
      overridePendingTransition(R.anim.activity_no, R.anim.activity_right_out);
    }
  }

  /**
   * 使用动画
   */
  protected boolean useDefaultAnim() {
    // Default true; returning false leaves both entry and exit transitions to the system.
    return true;
  }

}
