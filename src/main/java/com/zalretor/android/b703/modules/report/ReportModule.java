/*
 * Module holding an empty JSON object for report data; nothing here reads or fills it.
 */
package com.zalretor.android.b703.modules.report;

import android.content.Context;

import com.zalretor.android.b703.modules.BaseModule;

import org.json.JSONObject;

public final class ReportModule extends BaseModule {

  public ReportModule(Context context) {
    super(context);
  }

  private final JSONObject reportData = new JSONObject();
}
