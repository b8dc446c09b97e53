package com.zalretor.android.foundation;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.SpeedyConfig;

/**
 * Entry of the foundation layer: holds the application context and activates the Speedy APIs.
 */
public final class Foundation {
    private static final Foundation INSTANCE = new Foundation();
    private Context context;

    public static Foundation get() {
        return INSTANCE;
    }

    public void active(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The device id: 32 hex characters, the MD5 of ANDROID_ID (random without one), made once per
     * install and kept in the "foundation" preferences.
     */
    public synchronized String getUdid() {
        SharedPreferences prefs = context.getSharedPreferences("foundation", Context.MODE_PRIVATE);
        String udid = prefs.getString("udid", null);
        if (udid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            udid = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString().replace("-", "") : md5(androidId);
            prefs.edit().putString("udid", udid).apply();
        }
        return udid;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return UUID.randomUUID().toString().replace("-", "");
        }
    }

    public void activeObservableApiSpeedy(Context context, SpeedyConfig config) {
        Speedy.get().activeObservalApi(context, config);
    }

    public void activeObservableTokenSpeedy(Context context, SpeedyConfig config) {
        Speedy.get().activeTokenObservalApi(context, config);
    }

    public void activeGlideSpeedy(Context context, SpeedyConfig config) {
        Speedy.get().activeGlide(context, config);
    }
}
