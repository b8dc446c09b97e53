package com.zalretor.android.foundation.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the user UserManager keeps.
 */
public final class UserUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(UserManager.PREFS, Context.MODE_PRIVATE);
    }

    public static String getUserId(Context context) {
        return prefs(context).getString("uid", "");
    }

    public static String getNickName(Context context) {
        return prefs(context).getString("nick_name", "");
    }

    public static String getOpenId(Context context) {
        return prefs(context).getString("open_id", "");
    }

    public static String getUserPhone(Context context) {
        return prefs(context).getString("phone", "");
    }

    public static String getBindNickName(Context context) {
        return prefs(context).getString("bind_nick_name", "");
    }

    public static String getUserIcon(Context context) {
        return prefs(context).getString("user_icon", "");
    }

    public static int getUserSex(Context context) {
        return prefs(context).getInt("sex", 0);
    }

    public static int getUserOriginal(Context context) {
        return prefs(context).getInt("is_original", 0);
    }
}
