package com.zalretor.android.foundation;

import android.content.Context;
import android.content.SharedPreferences;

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
     * The device id: 32 hex characters made once per install and kept in the "foundation"
     * preferences.
     */
    public synchronized String getUdid() {
        SharedPreferences prefs = context.getSharedPreferences("foundation", Context.MODE_PRIVATE);
        String udid = prefs.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("udid", udid).apply();
        }
        return udid;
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
