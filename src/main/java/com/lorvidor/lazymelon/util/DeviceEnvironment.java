/*
 * Static checks on the device environment, each returning a simple flag. They cover a digest
 * comparison on a device identifier, whether ADB is on, the app's own uid, SIM readiness, and
 * whether a network interface named tun0 is up. Every method is synchronized on the class, so the
 * checks run one at a time. Exceptions inside the checks are caught and become the negative result
 * (0 or false) instead of being thrown.
 */
package com.lorvidor.lazymelon.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceEnvironment {
    private static String cachedDeviceId;

    /**
     * Holds the result of the last checkDeviceIntegrity call: -1 before any call, then 1 or 0.
     */
    static int rootCheckState = -1;

    /**
     * Returns 0 only when the MD5 hex of the fetched identifier equals the fixed digest. It
     * returns 1 otherwise, including when the identifier is empty or hashing fails.
     */
    public static synchronized int checkDeviceIntegrity() {
        rootCheckState = 1;
        String deviceInfo = fetchDeviceId();   //注意此处的设备号的获取

        //判断样本为空的情况
        if (!TextUtils.isEmpty(deviceInfo) && !TextUtils.isEmpty(md5Hex(deviceInfo))) {
            if (TextUtils.equals(md5Hex(deviceInfo), "6385e22aa2a95b3779af2701c98a4478")) {
                rootCheckState = 0;  //摘要匹配时置为0
            }
        }
        return rootCheckState;
    }


    public static synchronized int isAdbEnabled(Context context) {
        try {
            // Reads the ADB setting with a default of 0 when it is unset, so any positive value
            // gives 1.
            if (Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0) {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }

    public static synchronized int getAppUid(Context context) {
        try {
            // The uid comes from the app's own ApplicationInfo. If the lookup of its own package
            // name fails, the result is 0.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            return info.uid;
        } catch (PackageManager.NameNotFoundException e1) {
            return 0;
        }
    }

    public static synchronized boolean isSimReady(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static synchronized boolean isVpnActive(Context context) {
        List<String> networkList = new ArrayList<String>();
        try {
            // Collects the names of the interfaces that are up. An exception partway through keeps
            // the names gathered so far, so the result is false unless tun0 was already seen.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp())
                    networkList.add(networkInterface.getName());
            }
        } catch (Exception ex) {

        }
        return networkList.contains("tun0");
    }
    private static synchronized String fetchDeviceId() {
        return com.lahm.library.f.a().a(AppContextHolder.getAppContext());
    }

    /**
     * BigInteger.toString(16) drops leading zeros. A digest whose first byte is 0x0a therefore
     * yields 31 hex digits instead of 32. If MD5 is unavailable, the result is an empty string.
     */
    private static synchronized String md5Hex(String s) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            return (new java.math.BigInteger(1, md.digest())).toString(16);
        } catch (Exception e) {
        }
        return "";
    }

}
