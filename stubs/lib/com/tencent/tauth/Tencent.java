// Stand-in for the Tencent QQ Connect SDK's Tencent (QQ SDK, not served here). There is no QQ app
// to share through: a share is reported to the listener as an error, and no result comes back.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
    }

    /** No QQ activity ran, so there is no result of its to hand over. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
