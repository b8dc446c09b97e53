/*
 * Reads device and process facts through Android system services, with each call wrapped so that a
 * failure yields a fallback value instead of an exception. The process name is cached in a static
 * field: the running-process list is searched for this pid, and if no entry matches or the search
 * throws, /proc/<pid>/cmdline is read instead.
 */
package com.lorvidor.lazymelon.commonlib;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class DeviceInfo {
  private static String cachedProcessName;

  public static String getPhoneNumber(Context context) {
    String phoneNumber = "";
    try {
      TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // Without phone-state permission this throws a SecurityException, which the catch turns into
      // an empty string; the call itself may also return null.
      phoneNumber = telephonyManager.getLine1Number();
    } catch (Exception e) {
      e.printStackTrace();
      phoneNumber = "";
    }
    return phoneNumber;
  }

  public static String getProcessName(Context context) {
    String processName = cachedProcessName;
    // An empty cached name, such as one left by a failed cmdline read, does not count as cached,
    // so the lookup runs again on the next call.
    if (!TextUtils.isEmpty(processName)) {
      return processName;
    }

    try {
      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      int pid = android.os.Process.myPid();

      for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
        if (appProcess.pid == pid) {
          Log.d("sysutil", "processName = " + appProcess.processName);
          cachedProcessName = appProcess.processName;
          return cachedProcessName;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    cachedProcessName = readProcessNameFromCmdline();
    return cachedProcessName;
  }

  private static String readProcessNameFromCmdline() {
    FileInputStream fis = null;
    InputStreamReader isr = null;
    BufferedReader br = null;
    String processName;
    try {
      int pid = android.os.Process.myPid();
      fis = new FileInputStream("/proc/" + pid + "/cmdline");
      isr = new InputStreamReader(fis, "iso-8859-1");
      br = new BufferedReader(isr);
      StringBuilder sb = new StringBuilder();
      int chars;
      // cmdline separates arguments with NUL bytes, so the loop stops at the first NUL (read
      // returns 0) or at end of file, keeping only the first argument; ISO-8859-1 maps each byte
      // to one char.
      while ((chars = br.read()) > 0) {
        sb.append((char) chars);
      }
      Log.d("sysutil", "processName = " + sb.toString());
      processName = sb.toString();
    } catch (Throwable th) {
      processName = "";
    } finally {
      IoUtils.close(br);
      IoUtils.close(isr);
      IoUtils.close(fis);
    }
    return processName;
  }

  public static boolean isScreenOn(Context context) {
    try {
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // isInteractive exists only from KITKAT_WATCH; if it reports false, the older isScreenOn
      // still decides, and any exception counts as screen on.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && pm.isInteractive()) {
        return true;
      }
      if (pm.isScreenOn()) {
        return true;
      }
    } catch (Throwable th) {
      th.printStackTrace();
      return true;
    }

    return false;
  }

}
