/*
 * Writes debug-level log lines under the tag UiKit only while UiKit debug is on; log("Toast",
 * "shown") prints "[Toast] shown".
 */
package com.lorvidor.lazymelon.uikit;

import android.util.Log;

/**
 * uikit simple log
 */
public class UiKitLogger {

  private static final String PRI = "UiKit";
  public static String TAG_TOAST = "Toast";
  public static String TAG_TAB_LAYOUT = "TabLayout";
  public static String TAG_WINDOW = "Window";

  public static void log(String tag, String msg) {
    if (UiKit.isDebug()) {
      Log.d(PRI, "[" + tag + "] " + msg);
    }
  }
}
