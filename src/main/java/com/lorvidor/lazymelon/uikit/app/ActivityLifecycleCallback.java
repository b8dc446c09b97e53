/*
 * Declares the five activity events that BaseActivity forwards to each callback registered through
 * UiKit's builder.
 */
package com.lorvidor.lazymelon.uikit.app;

import android.app.Activity;

public interface ActivityLifecycleCallback {

  void onActivityCreated(Activity activity);

  void onActivityStopped(Activity activity);

  void onActivityPaused(Activity activity);

  void onActivityResumed(Activity activity);

  void onActivityDestroyed(Activity activity);
}
