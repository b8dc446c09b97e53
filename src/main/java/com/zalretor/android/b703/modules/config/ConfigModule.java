/*
 * Module that holds an enabled flag, starting false, and an empty JSON config; neither is touched
 * after construction.
 */
package com.zalretor.android.b703.modules.config;

import android.content.Context;

import com.zalretor.android.b703.modules.BaseModule;

import org.json.JSONObject;

public final class ConfigModule extends BaseModule {

  public ConfigModule(Context context) {
    super(context);
  }

  private boolean enabled = false;
  private final JSONObject config = new JSONObject();

}
