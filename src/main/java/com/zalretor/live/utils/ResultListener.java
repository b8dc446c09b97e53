/*
 * Callback interface that receives either an integer result code or a result Intent.
 */
package com.zalretor.live.utils;

import android.content.Intent;

public interface ResultListener {

    void onResultCode(int code);

    void onResultIntent(Intent intent);
}
