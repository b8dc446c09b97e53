package com.lorvidor.lazymelon.param;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * The device's facts; EventLogger copies these fields into every log body. The udid is made once
 * and kept in the app's preferences.
 */
public class DeviceData {
    private static DeviceData instance;

    private String udid;
    @SerializedName("v_os")
    private String vOs;
    private String model;
    private String brand;

    private DeviceData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_data", Context.MODE_PRIVATE);
        udid = prefs.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("udid", udid).apply();
        }
        vOs = Build.VERSION.RELEASE;
        model = Build.MODEL;
        brand = Build.BRAND;
    }

    public static synchronized DeviceData getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceData(context.getApplicationContext());
        }
        return instance;
    }

    public String getUdid() {
        return udid;
    }

    public String getvOs() {
        return vOs;
    }

    public String getModel() {
        return model;
    }

    public String getBrand() {
        return brand;
    }
}
