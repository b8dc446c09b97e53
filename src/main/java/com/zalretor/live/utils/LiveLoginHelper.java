/*
 * Shows the login dialog for the given activity and key, tagged with source "stream_video" and the
 * title "请登录" (please log in).
 */
package com.zalretor.live.utils;

import android.support.v4.app.FragmentActivity;

import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;

/**
 * Desc : live logins
 */
public class LiveLoginHelper {

    public static void checkLogin(FragmentActivity activity, LoginKey key) {
        LoginManager2.getInstance()
                     .setSource("stream_video")
                     .loginWithDialog(activity, key)
                     .setTitle("请登录")
                     .show();

    }
}
