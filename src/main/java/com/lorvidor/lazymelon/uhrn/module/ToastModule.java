/*
 * Lets JavaScript show an Android Toast with a given text and duration, but skips empty messages
 * and any message that starts with "request failed".
 */
package com.lorvidor.lazymelon.uhrn.module;

import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ToastModule extends ReactContextBaseJavaModule {
    public ToastModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    // js 调用native 是请求名
    @Override
    public String getName() {
        return "ToastModule";
    }

    @ReactMethod
    public void show(String msg,int duration){

        // duration goes straight to Toast.makeText, so JavaScript should pass Toast.LENGTH_SHORT
        // or LENGTH_LONG.
        if (!TextUtils.isEmpty(msg) && !msg.startsWith("request failed")) {
            Toast.makeText(getReactApplicationContext(),msg,duration).show();
        }
    }
}
