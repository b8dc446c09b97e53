package com.zalretor.live.utils;

import android.text.TextUtils;

import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.lib.AppManger;

public class LiveUidChecker {
    /**
     * Checks whether the given uid is the current user's id.
     */
    public static boolean isCurrentUser(long uid){
        // Compares as strings: uid 42 matches a stored id of "42". The result is false when no
        // user id is stored.
        return TextUtils.equals("" + uid,
                UserInfoManager.getUserId(AppManger.getInstance().getApp()));
    }
}
