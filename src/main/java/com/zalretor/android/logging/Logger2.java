/*
 * Writes boxed log messages under the tag "core": info at info level and error at error level,
 * each prefixed with the current thread's name.
 */
package com.zalretor.android.logging;

import android.util.Log;

public final class Logger2 {

  public static void info(String info) {
    String wrapper = String.format("%s---- %s ----", Thread.currentThread().getName(), info);
    StringBuffer buffer = new StringBuffer();
    // The dash rule matches the wrapper's length: for thread "main" and message "hi" the wrapper
    // is "main---- hi ----", 16 characters, so 16 dashes.
    for (int i = 0; i < wrapper.length(); i++) {
      buffer.append("-");
    }
    // The leading " \n" and trailing "\n \n" set the box apart from nearby log lines.
    Log.i("core", String.format(" \n%s\n%s\n%s\n \n", buffer.toString(), wrapper, buffer.toString()));
  }

  public static void error(String error) {
    String wrapper = String.format("%s---- %s ----", Thread.currentThread().getName(), error);
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < wrapper.length(); i++) {
      buffer.append("-");
    }
    // Same box as info, sent at error level.
    Log.e("core", String.format(" \n%s\n%s\n%s\n \n", buffer.toString(), wrapper, buffer.toString()));
  }
}
