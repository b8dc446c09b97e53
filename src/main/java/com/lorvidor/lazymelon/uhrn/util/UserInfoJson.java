/*
 * Gathers the current user's profile and device details into one JSONObject, and offers small
 * string and JSON checks.
 */
package com.lorvidor.lazymelon.uhrn.util;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.DeviceData;

import org.json.JSONObject;

public class UserInfoJson {

    /**
     * True only for a string that is neither null nor empty.
     */
    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Returns false for a null object instead of throwing.
     */
    public static boolean hasKey(JSONObject json, String key) {
        return json != null && json.has(key);
    }

    /**
     * Any exception stops filling at that field, and keys already put stay, so the returned object
     * is never null but may be partial. A getter that returns null leaves its key out, because
     * JSONObject.put removes a name given a null value.
     */
    public static JSONObject buildUserInfo() {

        JSONObject userInfo = new JSONObject();

        try {
            userInfo.put("udid", DeviceData.getInstance(AppManger.getInstance().getApp()).getUdid());
            userInfo.put("uid", UserInfoManager.getUserId(AppManger.getInstance().getApp()));
            userInfo.put("icon", UserInfoManager.getUserIcon(AppManger.getInstance().getApp()));
            userInfo.put("nick_name", UserInfoManager.getNickName(AppManger.getInstance().getApp()));
            userInfo.put("province", UserInfoManager.getProvince(AppManger.getInstance().getApp()));
            userInfo.put("city", UserInfoManager.getCity(AppManger.getInstance().getApp()));
            userInfo.put("platform", "Android");
            // Sent as a string: version code 120 becomes "120", or "-1" if the lookup failed.
            userInfo.put("version", getVersionCode() + "");
            userInfo.put("brand", DeviceData.getInstance(AppManger.getInstance().getApp()).getBrand());
            userInfo.put("model", DeviceData.getInstance(AppManger.getInstance().getApp()).getModel());
            userInfo.put("os_version", DeviceData.getInstance(AppManger.getInstance().getApp()).getvOs());
            userInfo.put("anti_addiction", PrefsStore.getTeenagerStatus());
            userInfo.put("phone", UserInfoManager.getPhone(AppManger.getInstance().getApp()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Reads the installed package's versionCode, and returns -1 when the package lookup throws.
     */
    public static int getVersionCode() {
        int versionCode=-1;
        try {
            PackageInfo packageInfo =  AppManger.getInstance().getApp().getPackageManager()
                    .getPackageInfo(AppManger.getInstance().getApp().getPackageName(), 0);
            versionCode  = packageInfo.versionCode;
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

}
