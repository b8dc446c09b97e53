/*
 * Shows a long toast using the JarvisApplication context, and vibrates for 500 milliseconds
 * through the vibrator service obtained from MainApplication.
 */
package com.zalretor.android.jarvis.utils;

import android.content.Context;
import android.os.Vibrator;
import android.widget.Toast;

import com.zalretor.android.jarvis.JarvisApplication;
import com.zalretor.android.lib.jarvis.MainApplication;

public class ToastUtil {
    public static void showNormalToast(String str) {
        Toast.makeText(JarvisApplication.getApp(), str, Toast.LENGTH_LONG).show();
    }

    public static void vibrate() {
        Vibrator vibrator = (Vibrator) MainApplication.getApp().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }
}
