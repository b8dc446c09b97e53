/*
 * Stores process-wide UI kit settings in static fields: the debug flag, the Application and a list
 * of activity lifecycle callbacks. The builder writes each setting as soon as its method is
 * called, with no build step, and the static getters read them back.
 */
package com.lorvidor.lazymelon.uikit;

import android.app.Application;

import com.lorvidor.lazymelon.uikit.app.ActivityLifecycleCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * uikit setup stuff
 */
public final class UiKit {

  private static boolean debug = false;
  private static Application application;
  /**
   * Null until the first addActivityCallback call; BaseActivity null-checks it and iterates this
   * same list object on every lifecycle event it forwards.
   */
  private static List<ActivityLifecycleCallback> activityCallbacks;


  public static Builder builder(Application application) {
    return new Builder(application);
  }


  public static class Builder {

    private Builder(Application application) {
      UiKit.application = application;
    }

    public Builder setDebug(boolean isDebug) {
      UiKit.debug = isDebug;
      return this;
    }

    public Builder addActivityCallback(ActivityLifecycleCallback callback) {
      if (UiKit.activityCallbacks == null) {
        UiKit.activityCallbacks = new ArrayList<>();
      }
      UiKit.activityCallbacks.add(callback);
      return this;
    }
  }

  public static boolean isDebug() {
    return UiKit.debug;
  }

  public static Application getApplication() {
    return application;
  }

  public static List<ActivityLifecycleCallback> getActivityCallbacks() {
    return activityCallbacks;
  }
}
