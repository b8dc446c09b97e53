/*
 * Guesses a content type for a URL from its file extension; webp and any extension not listed map
 * to an empty string.
 */
package com.lorvidor.lazymelon.jsbridge.util;

import android.text.TextUtils;

public class MimeUtils {
  public static String getExtension(String url) {
    url = url.toLowerCase();
    if (!TextUtils.isEmpty(url)) {
      int q = url.lastIndexOf('#');
      if (q > 0) {
        url = url.substring(0, q);
      }
      q = url.lastIndexOf('?');
      if (q > 0) {
        url = url.substring(0, q);
      }
      q = url.lastIndexOf('/');
      if (q >= 0) {
        url = url.substring(q + 1);
      }
      if (url.isEmpty()) {
        return "";
      }
      q = url.lastIndexOf('.');
      if (q >= 0) {
        return url.substring(q + 1);
      }
    }
    return "";
  }

  public static String getMimeType(String url) {
    String ext = getExtension(url);
    switch (ext) {
      case "htm":
      case "html":
        return "text/html";
      case "js":
        return "application/x-javascript";
      case "ico":
        return "image/x-icon";
      case "css":
        return "text/css";
      case "png":
        return "image/png";
      case "jpg":
      case "jpeg":
        return "image/jpeg";
      case "gif":
        return "image/gif";
      case "bmp":
        return "image/bmp";
      case "ttf":
        return "application/x-font-ttf";
      case "woff":
      case "woff2":
        return "application/x-font-woff";
      case "otf":
        return "application/x-font-otf";
      case "eot":
        return "application/vnd.ms-fontobject";
      case "svg":
        return "image/svg+xml";
      case "xml":
        return "application/rss+xml";
      case "swf":
        return "application/x-shockwave-flash";
      case "webp":
        return "";
      case "txt":
      case "text":
      case "conf":
        return "text/plain";
      default:
        return "";
    }
  }
}
