/*
 * Lets a WebView client swap in a local response, or null, per URL.
 */
package com.lorvidor.lazymelon.jsbridge.action;

import android.webkit.WebResourceResponse;

public interface ResourceInterceptor {

    WebResourceResponse shouldInterceptRequest(String url);

}
