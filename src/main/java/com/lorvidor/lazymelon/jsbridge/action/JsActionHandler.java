/*
 * Defines one link in the web page's action chain, which the dispatcher calls with the request and
 * its context; a true return from chain stops the handlers after it.
 */
package com.lorvidor.lazymelon.jsbridge.action;

import android.app.Activity;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.jsbridge.callback.Callback2;
import com.lorvidor.lazymelon.jsbridge.callback.WebViewBridge;
import com.lorvidor.lazymelon.pip.Pip;
import com.zalretor.login.base.LoginKey;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsActionHandler {

    /**
     * Interface fields are implicitly static final, so this client is fetched once, when the
     * interface is first initialized.
     */
    public static Pip pip = MainApplication.getInstance().getPipClient();

    public boolean chain(Activity activity, JSONObject json, String action, Callback2<String> cb,
                         String loginFrom, LoginKey loginKey, WebViewBridge webViewCallback) throws JSONException;
}
