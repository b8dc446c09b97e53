/*
 * Both methods return without output: an empty tag is sent back through logDebug with the tag
 * devlog, which is not empty, so that call then returns.
 */
package com.lorvidor.lazymelon.commonlib;

import android.text.TextUtils;

public class DebugLogger {
  public DebugLogger() {
  }

  public static void logDebug(String msg) {
    logDebugOnEmptyTag("devlog", msg);
  }

  public static void logDebugOnEmptyTag(String tag, String msg) {
    if (TextUtils.isEmpty(tag)) {
      logDebug(msg);
      return;
    }
  }
}
