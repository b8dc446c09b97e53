/*
 * Collects device details into one shared PhoneInfo, which fetchPhoneInfo hands out to callers
 * without copying it. initNoPermission fills in display metrics, a persistent unique ID and the
 * MAC address taken from NetworkManager. initPermission adds the IMEI, but only once
 * READ_PHONE_STATE has been granted, so it can be called again after a runtime grant. Fields are
 * written in place, so anyone already holding the returned object sees later updates.
 */
package com.zalretor.android.foundation.phone;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zalretor.android.foundation.network.NetInfo;
import com.zalretor.android.foundation.network.NetworkManager;
import com.zalretor.android.logging.Singleton2;

import java.util.Locale;
import java.util.UUID;

public final class PhoneManager {

    private static final String PREFS_FILE = "gank_device_id.xml";
    private static final String PREFS_DEVICE_ID = "gank_device_id";

    /**
     * create() builds the single PhoneManager that get() returns; the private constructor keeps
     * other classes from making their own.
     */
    private static Singleton2<PhoneManager> singleton = new Singleton2<PhoneManager>() {
        @Override
        protected PhoneManager create() {
            return new PhoneManager();
        }
    };

    private final PhoneInfo info = new PhoneInfo();

    private PhoneManager() {
    }

    public static PhoneManager get() {
        return singleton.get();
    }

    public void initNoPermission(Context context) {
        initDisplayInfo(context);
        initUdid(context);
        initNetInfo();
    }

    public void initPermission(Context context) {
        initImei(context);
    }

    private void initImei(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String imei = telephonyManager.getDeviceId();
                // A null or empty device ID is stored as "000" rather than leaving the IMEI unset.
                if (TextUtils.isEmpty(imei)) {
                    imei = "000";
                }
                info.setImei(imei);
            }
        }
    }

    private void initNetInfo() {
        NetInfo netInfo = NetworkManager.get().fetchNetworkInfo();
        info.setMac(netInfo.getMac());
    }

    /**
     * 根据ANDROID_ID生成唯一标识（ANDROID_ID无效时随机生成），并把这个ID存到SharedPreferences中，
     * 如果App本身不主动清除数据的话，ID不会变。
     */
    private void initUdid(Context context) {
        // A previously saved non-empty ID wins, and ANDROID_ID is only read when nothing usable is
        // stored yet.
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String uniqueId = prefs.getString(PREFS_DEVICE_ID, null);

        if (TextUtils.isEmpty(uniqueId)) {
            try {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                UUID uuid = null;

                // A null ANDROID_ID, or one equal to the listed constant, falls back to a random
                // UUID. Otherwise nameUUIDFromBytes yields the same UUID every time for the same
                // ANDROID_ID.
                if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                } else {
                    uuid = UUID.randomUUID();
                }
                uniqueId = uuid.toString();
                prefs.edit().putString(PREFS_DEVICE_ID, uniqueId).apply();
            } catch (Exception e) {
                // getBytes with a named charset declares UnsupportedEncodingException. Any failure
                // here is rethrown unchecked, which stops initNoPermission before initNetInfo
                // runs.
                throw new RuntimeException(e);
            }
        }
        info.setUdid(uniqueId);
    }

    private void initDisplayInfo(Context context) {
        // Any failure leaves density, resolution and dpi at whatever PhoneInfo already held,
        // because the exception is swallowed.
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                if (display != null) {
                    display.getMetrics(displayMetrics);
                    // Locale.ENGLISH keeps the digits ASCII; a 1080 by 2340 screen gives
                    // "1080x2340".
                    final String resolution = String.format(Locale.ENGLISH, "%dx%d",
                            displayMetrics.widthPixels, displayMetrics.heightPixels);
                    final String density = Float.toString(displayMetrics.density);
                    final String dpi = Integer.toString(displayMetrics.densityDpi);
                    info.setDensity(density);
                    info.setResolution(resolution);
                    info.setDpi(dpi);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @NonNull
    public PhoneInfo fetchPhoneInfo() {
        return info;
    }
}
