package com.zalretor.android.lib.core.base.param;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device's id (udid), brand, model and OS version. It is kept in the same preferences as foundation.phone.PhoneManager keeps
 * it and made by the same rule: a UUID from ANDROID_ID, a random one when ANDROID_ID is the known
 * shared value or missing.
 */
public class DeviceData {
    private static final String PREFS_FILE = "gank_device_id.xml";
    private static final String PREFS_DEVICE_ID = "gank_device_id";

    private static volatile DeviceData instance;

    private final String udid;

    private DeviceData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID uuid = androidId == null || "9774d56d682e549c".equals(androidId)
                    ? UUID.randomUUID() : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            id = uuid.toString();
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
        }
        udid = id;
    }

    public static DeviceData getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceData.class) {
                if (instance == null) {
                    instance = new DeviceData(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    public String getUdid() {
        return udid;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getvOs() {
        return Build.VERSION.RELEASE;
    }
}
