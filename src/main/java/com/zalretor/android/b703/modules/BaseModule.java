/*
 * Base for modules that keep the application context; with a null context, appContext stays null.
 */
package com.zalretor.android.b703.modules;

import android.content.Context;

public abstract class BaseModule {

  public BaseModule(Context context) {
    if (context == null) return;
    this.appContext = context.getApplicationContext();
  }

  public Context appContext;
}
