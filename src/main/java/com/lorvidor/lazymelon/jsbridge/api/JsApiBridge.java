/*
 * Exposes a request entry point to page JavaScript through @JavascriptInterface, and hands each
 * message and optional response callback to the JsHandler given at construction. With a null
 * handler, every call is dropped.
 */
package com.lorvidor.lazymelon.jsbridge.api;

import android.webkit.JavascriptInterface;

import com.lorvidor.lazymelon.jsbridge.callback.Callback2;
import com.lorvidor.lazymelon.jsbridge.callback.JsHandler;

public class JsApiBridge {
    private JsHandler callback;

    public JsApiBridge(JsHandler callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void request(Object msg, Callback2<String> response) {
        if (callback != null) {
            callback.handle(msg, response);
        }
    }

    @JavascriptInterface
    public void request(Object msg) {
        if (callback != null) {
            callback.handle(msg, null);
        }
    }
}
