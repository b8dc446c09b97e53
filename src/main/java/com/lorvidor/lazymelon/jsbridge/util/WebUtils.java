/*
 * Small null-tolerant helpers for web view code, plus a builder for the JSON of device and user
 * data handed to web pages.
 */
package com.lorvidor.lazymelon.jsbridge.util;

import android.text.TextUtils;
import android.webkit.WebView;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.param.DeviceData;

import org.json.JSONObject;

public class WebUtils {
  public static boolean isNotEmpty(String text) {
    return !TextUtils.isEmpty(text);
  }

  /**
   * Returns false for a null object as well as for a missing key.
   */
  public static boolean hasJsonKey(JSONObject json, String key) {
    return json != null && json.has(key);
  }

  public static boolean canWebViewGoBack(WebView webView) {
    return webView != null && webView.canGoBack();
  }

  /**
   * Keys are added in order, so an exception stops at that key and only the earlier keys are
   * returned. version is the app version code as a string, while actionVersion is the fixed number
   * 1020.
   */
  public static JSONObject buildDeviceInfo() {
    JSONObject deviceInfo = new JSONObject();
    try {
      try {
        deviceInfo.put("udid", DeviceData.getInstance(MainApplication.getInstance()).getUdid());
        deviceInfo.put("uid", UserInfoManager.getUserId(MainApplication.getInstance()));
        deviceInfo.put("icon", UserInfoManager.getUserIcon(MainApplication.getInstance()));
        deviceInfo.put("nick_name", UserInfoManager.getNickName(MainApplication.getInstance()));
        deviceInfo.put("province", UserInfoManager.getProvince(MainApplication.getInstance()));
        deviceInfo.put("city", UserInfoManager.getCity(MainApplication.getInstance()));
        deviceInfo.put("platform", "Android");
        deviceInfo.put("version", String.valueOf(MainApplication.getInstance().getVersionCode()));
        deviceInfo.put("brand", DeviceData.getInstance(MainApplication.getInstance()).getBrand());
        deviceInfo.put("model", DeviceData.getInstance(MainApplication.getInstance()).getModel());
        deviceInfo.put("os_version", DeviceData.getInstance(MainApplication.getInstance()).getvOs());
        deviceInfo.put("actionVersion", 1020);
        deviceInfo.put("anti_addiction", PrefsStore.getTeenagerStatus());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Throwable ignored) {
      // errors are swallowed so that the partially filled object is still returned
    }
    return deviceInfo;
  }
}
