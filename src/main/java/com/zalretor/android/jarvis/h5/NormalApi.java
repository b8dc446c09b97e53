/*
 * Lets JavaScript in a WebView trigger the host activity's back action.
 */
package com.zalretor.android.jarvis.h5;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

public class NormalApi {

    private Context context;

    public NormalApi(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void request(Object object) {
        if (context instanceof Activity) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = (Activity) context;
                    // The activity may start finishing before the posted task runs; in that case
                    // the back press is skipped.
                    if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
                        return;
                    }
                    activity.onBackPressed();
                }
            });
        }
    }
}
