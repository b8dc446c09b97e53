package com.zalretor.android.foundation.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalretor.android.foundation.Foundation;

/**
 * The logged-in user as the foundation layer keeps it, in the "foundation_user" preferences that
 * UserUtil reads.
 */
public final class UserManager {
    static final String PREFS = "foundation_user";
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager get() {
        return INSTANCE;
    }

    private void put(String key, String value) {
        SharedPreferences prefs = Foundation.get().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }

    public void setUid(String uid) {
        put("uid", uid);
    }

    public void setBind_nick_name(String bindNickName) {
        put("bind_nick_name", bindNickName);
    }

    public void setNick_name(String nickName) {
        put("nick_name", nickName);
    }

    public void setOpen_id(String openId) {
        put("open_id", openId);
    }

    public void setPhone(String phone) {
        put("phone", phone);
    }

    public void setUser_icon(String userIcon) {
        put("user_icon", userIcon);
    }
}
