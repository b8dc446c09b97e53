package com.lorvidor.lazymelon.uhrn.interceptor;

import android.app.Activity;

import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.action.JsBridgeActionHandler;
import com.lorvidor.lazymelon.jsbridge.action.JsBridgeHandler;
import com.lorvidor.lazymelon.jsbridge.action.WebActionHandler;
import com.lorvidor.lazymelon.jsbridge.callback.Callback2;
import com.zalretor.login.base.LoginKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Offers a React Native page's action to the same handlers a web page's actions go to, in the
 * same order; the first handler that takes it ends the chain. There is no web view behind it.
 */
public class CommonInterceptor {

    private final List<JsActionHandler> handlers = new ArrayList<>();

    public CommonInterceptor() {
        handlers.add(new WebActionHandler());
        handlers.add(new JsBridgeHandler());
        handlers.add(new JsBridgeActionHandler());
    }

    public boolean intercept(Activity activity, JSONObject json, String action, Callback2<String> cb,
                             LoginKey loginKey, String url) {
        for (JsActionHandler handler : handlers) {
            try {
                if (handler.chain(activity, json, action, cb, url, loginKey, null)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
