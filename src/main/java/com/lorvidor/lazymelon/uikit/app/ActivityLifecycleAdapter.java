/*
 * Implements every ActivityLifecycleCallback hook as a no-op, so a listener passed to UiKit's
 * builder overrides only the events it needs.
 */
package com.lorvidor.lazymelon.uikit.app;

import android.app.Activity;

/**
 * base ActivityLifecycle adapter
 */
public class ActivityLifecycleAdapter implements ActivityLifecycleCallback {

  @Override
  public void onActivityCreated(Activity activity) {

  }

  @Override
  public void onActivityStopped(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivityResumed(Activity activity) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }
}
