/*
 * Stores the logged-in user's profile in the shared preferences file "USER_INFO_SP_V", with the
 * older "USER_INFO_SP" file and UserUtil as fallback sources. saveLoginInfo writes a login
 * response. migrateLegacyUserInfo copies old data over once, while the new file still has no user
 * id. The getters read the new file with empty or zero defaults. getUserId keeps its result in a
 * static cache, which saveLoginInfo and clearUserInfo reset. All writes use apply(), so they are
 * visible in memory at once and reach disk asynchronously.
 */
package com.lorvidor.lazymelon.commonlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalretor.android.foundation.user.UserUtil;

import java.util.regex.Pattern;

public class UserInfoManager {
    /**
     * A public flag that nothing in this class reads or writes.
     */
    public static boolean isLoggedIn;

    /**
     * Always returns true. The uid is stored as a String. Keys this method does not write, such as
     * province and city, keep whatever value they had before. The cached user id is reset so the
     * next getUserId call reads the new value.
     */
    public static boolean saveLoginInfo(Context context, LoginRsp data) {

        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uh_n_n_v", data.getNickName());
        editor.putString("uh_o_i_v", data.getOpenId());
        editor.putString("uh_p_h_v", data.getPhone());
        editor.putString("uh_b_n_v", data.getBindNickName());
        editor.putString("uh_i_c_v", data.getUsericon());
        editor.putInt("uh_i_sex_v", data.getSex());
        editor.putString("uh_u_i_v", String.valueOf(data.getUid()));
        editor.putInt("uh_i_o_v", data.getIs_original());
        editor.putInt("uh_i_a_n_v", data.getUserRole());
        editor.putInt("uh_i_r_n_v", data.getIsRealName());
        editor.putBoolean("uh_i_c_r_n_v", data.getIsCanRealName());
        editor.putBoolean("uh_i_c_c_c_v", data.getIsCanCreateCategory());
        editor.apply();
        cachedUserId = null;
        return true;
    }

    /**
     * 处理老版本数据
     */
    public static void migrateLegacyUserInfo(Context context) {
        Context appContext = AppContextHolder.getAppContext();
        SharedPreferences sp = appContext
            .getSharedPreferences("USER_INFO_SP", 0);
        SharedPreferences sp_v = appContext
            .getSharedPreferences("USER_INFO_SP_V", 0);
        String openId = sp.getString("uh_u_i", "");
        // If the new file already has a user id, migration is skipped. This makes the copy run at
        // most once per stored login.
        if (!TextUtils.isEmpty(sp_v.getString("uh_u_i_v", ""))) {
            return;
        }
        // The legacy id decides the source. An open-id-shaped value takes the profile strings from
        // UserUtil; otherwise they come from the legacy file's matching keys.
        boolean useNewLogin = isOpenIdFormat(openId);

        SharedPreferences.Editor editor = sp_v.edit();
        editor.putString("uh_n_n_v",
            useNewLogin ? UserUtil.getNickName(appContext) : getLegacyString(appContext, "uh_n_n"));
        editor.putString("uh_o_i_v",
            useNewLogin ? UserUtil.getOpenId(appContext) : getLegacyString(appContext, "uh_o_i"));
        editor.putString("uh_p_h_v",
            useNewLogin ? UserUtil.getUserPhone(appContext) : getLegacyString(appContext, "uh_p_h"));
        editor.putString("uh_b_n_v",
            useNewLogin ? UserUtil.getBindNickName(appContext)
                : getLegacyString(appContext, "uh_b_n"));
        editor.putString("uh_i_c_v",
            useNewLogin ? UserUtil.getUserIcon(appContext) : getLegacyString(appContext, "uh_i_c"));
        // Sex and the original flag always come from UserUtil, and the real-name fields always
        // come from the legacy file, whatever the id format. Role and the can-create-category flag
        // are not migrated.
        editor.putInt("uh_i_sex_v", UserUtil.getUserSex(appContext));
        editor.putString("uh_u_i_v",
            useNewLogin ? UserUtil.getUserId(appContext) : getLegacyString(appContext, "uh_u_i"));
        editor.putInt("uh_i_o_v", UserUtil.getUserOriginal(appContext));
        editor.putInt("uh_i_r_n_v", sp.getInt("uh_i_r_n", 0));
        editor.putBoolean("uh_i_c_r_n_v", sp.getBoolean("uh_i_c_r_n", false));
        editor.apply();
    }

    /**
     * Matches strings made only of digits, including the empty string.
     */
    private static Pattern NUMERIC_PATTERN = Pattern.compile("[0-9]*");

    /**
     * True only for strings that are not all digits and are longer than 20 characters. "12345"
     * gives false because it is numeric, "abc" gives false because it is too short, and a
     * 21-character string with any letter gives true. A null argument throws.
     */
    public static boolean isOpenIdFormat(String str) {
        return !NUMERIC_PATTERN.matcher(str).matches() && str.length() > 20;
    }

    /**
     * Returns "" when the key is missing.
     */
    public static String getLegacyString(Context context, String key) {
        return context.getSharedPreferences("USER_INFO_SP", 0).getString(key, "");
    }

    public static void setNickName(Context context, String nickName) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uh_n_n_v", nickName);
        editor.apply();
    }

    public static void setUserIcon(Context context, String url) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uh_i_c_v", url);
        editor.apply();
    }

    public static void setIsOriginal(Context context, int isOriginal) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("uh_i_o_v", isOriginal);
        editor.apply();
    }

    /**
     * Province and city are written only by these setters. saveLoginInfo and migration never touch
     * them.
     */
    public static void setProvince(Context context, String province) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uh_i_province_v", province);
        editor.apply();
    }

    public static String getProvince(Context context) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        return sp.getString("uh_i_province_v", "");
    }

    public static String getCity(Context context) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        return sp.getString("uh_i_city_v", "");
    }

    public static void setCity(Context context, String city) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uh_i_city_v", city);
        editor.apply();
    }

    public static int getIsOriginal(Context context) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        return sp.getInt("uh_i_o_v", 0);
    }

    public static int getUserRole(Context context) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        return sp.getInt("uh_i_a_n_v", 0);
    }

    /**
     * Replaces three fixed legacy terms in the stored nickname with one fixed term. These patterns
     * contain no regex metacharacters, so replaceAll treats them literally. If an exception
     * occurs, the value as it was at that point is returned.
     */
    public static String getNickName(Context context) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        String nickName_v = sp.getString("uh_n_n_v", "");
        try {
            nickName_v = nickName_v.replaceAll("微叭聊客", "声友")
                .replaceAll("V8聊客", "声友").replaceAll("V8群众", "声友");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nickName_v;
    }

    /**
     * Reads from an encrypted store through PrefsStore. A null or "0" value is replaced by a fixed
     * default nickname.
     */
    public static String getUnloginNickName() {
        String nickName = PrefsStore
            .getEncryptedString(AppContextHolder.getAppContext(), "SP_UNLOGIN_USER_INFO",
                "user_nick");
        if (nickName == null || "0".equals(nickName)) {
            nickName = "声友";
        }
        return nickName;
    }

    public static void setUnloginNickName(String nickName) {
        PrefsStore.putEncryptedString(AppContextHolder.getAppContext(), "SP_UNLOGIN_USER_INFO",
            "user_nick", nickName);
    }

    public static String getBindNickName(Context context) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        return sp.getString("uh_b_n_v", "");
    }

    /**
     * When the new file has no open id, the value comes from UserUtil, using the passed context.
     */
    public static String getOpenId(Context context) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        String openId = sp.getString("uh_o_i_v", "");

        if (TextUtils.isEmpty(openId)) {
            openId = UserUtil.getOpenId(context);
        }
        return openId;
    }

    public static String getPhone(Context context) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        return sp.getString("uh_p_h_v", "");
    }

    /**
     * Process-wide cache of the user id. clearUserInfo and saveLoginInfo reset it to null.
     */
    private static String cachedUserId;

    /**
     * An empty cached value counts as not cached, so a logged-out state re-reads storage on every
     * call. The fallback path takes the legacy "uh_u_i" value, or asks UserUtil if that value is
     * open-id-shaped. The fallback result is cached but not written to the new file.
     */
    public static String getUserId(Context context) {
        if (!TextUtils.isEmpty(cachedUserId)) {
            return cachedUserId;
        }
        SharedPreferences sp = context
            .getSharedPreferences("USER_INFO_SP_V", 0);
        cachedUserId = sp.getString("uh_u_i_v", "");
        if (TextUtils.isEmpty(cachedUserId)) {
            cachedUserId = getLegacyString(context, "uh_u_i");
            cachedUserId = isOpenIdFormat(cachedUserId) ?
                UserUtil.getUserId(context) : cachedUserId;
        }
        return cachedUserId;
    }

    /**
     * Logged in means getUserId returns a non-empty id, including ids found only in the legacy
     * file or through UserUtil.
     */
    public static boolean isLogin(Context context) {
        String userId = getUserId(context);
        return !TextUtils.isEmpty(userId);
    }

    public static String getUserIcon(Context context) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        return sp.getString("uh_i_c_v", "");
    }

    public static int getSex(Context context) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        return sp.getInt("uh_i_sex_v", 0);
    }

    public static int getIsRealName(Context context) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        return sp.getInt("uh_i_r_n_v", 0);
    }

    public static boolean isCanRealName(Context context) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        return sp.getBoolean("uh_i_c_r_n_v", false);
    }

    public static boolean isCanCreateCategory(Context context) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        return sp.getBoolean("uh_i_c_c_c_v", false);
    }

    public static void setSex(Context context, int gender) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("uh_i_sex_v", gender);
        editor.apply();
    }

    /**
     * Uses its own file, "USER_BEAUTY_SETTINGS", with caller-chosen keys. clearUserInfo does not
     * clear it.
     */
    public static void setBeautyValue(String key, int value) {
        final String SP_NAME = "USER_BEAUTY_SETTINGS";
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences(SP_NAME, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns 0 for a key that has never been set.
     */
    public static int getBeautyValue(String key) {
        final String SP_NAME = "USER_BEAUTY_SETTINGS";
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences(SP_NAME, 0);
        return sp.getInt(key, 0);
    }

    /**
     * Empties both the new and legacy user files and resets the id cache. Beauty settings and the
     * logged-out nickname are left as they are.
     */
    public static void clearUserInfo(Context context) {
        SharedPreferences sp_v = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP_V", 0);
        SharedPreferences.Editor editor_v = sp_v.edit();
        editor_v.clear();
        editor_v.apply();
        clearLegacyUserInfo(context);
        cachedUserId = null;
    }

    public static void clearLegacyUserInfo(Context context) {
        SharedPreferences sp = AppContextHolder.getAppContext()
            .getSharedPreferences("USER_INFO_SP", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }
}
