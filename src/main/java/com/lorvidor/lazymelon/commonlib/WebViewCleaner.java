package com.lorvidor.lazymelon.commonlib;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Tears a WebView down: detaches it from its parent first, so that destroy does not leak the
 * window, then stops loading and destroys it.
 */
public class WebViewCleaner {

    public static void destroy(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }
}
