/*
 * Builds and caches the server base URLs: HTTP and HTTPS forms from ClientConfig's upload host,
 * plus an HTTPS form from its backup host, with getUrl choosing between the first two by the
 * context's HTTPS setting.
 */
package com.lorvidor.lazymelon.pip.api;

import android.content.Context;
import android.text.TextUtils;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.ClientConfig;

import java.util.Locale;

public final class BaseUrl {

  private static String HTTP_FORMAT = "http://%s/";
  private static String HTTPS_FORMAT = "https://%s/";
  private static String httpUrl;
  private static String httpsUrl;
  private static String cdnUrl;

  public static String getHttpUrl() {
    // The host is read only while the cached string is empty; once set, the value is kept for the
    // life of the process, so a later host change in ClientConfig is not seen here.
    if (TextUtils.isEmpty(httpUrl)) {
      httpUrl = String.format(Locale.US, HTTP_FORMAT,
              ClientConfig.getUploadHost(AppContextHolder.getAppContext()));
    }
    return httpUrl;
  }

  public static String getHttpsUrl() {
    if (TextUtils.isEmpty(httpsUrl)) {
      httpsUrl = String.format(Locale.US, HTTPS_FORMAT,
              ClientConfig.getUploadHost(AppContextHolder.getAppContext()));
    }
    return httpsUrl;
  }

  public static String getCdnUrl() {
    if (TextUtils.isEmpty(cdnUrl)) {
      cdnUrl = String.format(Locale.US, HTTPS_FORMAT,
              ClientConfig.getUploadHostBackup(AppContextHolder.getAppContext()));
    }
    return cdnUrl;
  }

  public static String getUrl(Context context) {
    String url;
    // Only the value 1 selects HTTPS; 0 or any other value gives HTTP.
    boolean usedHttps = (ClientConfig.getUsedHttps(context) == 1);
    if (usedHttps) {
      url = getHttpsUrl();
    } else {
      url = getHttpUrl();
    }
    return url;
  }
}
