/*
 * Common login-screen callbacks for drawer, agreement, privacy, OAuth and logout events;
 * LoginListener adds the result callbacks.
 */
package com.zalretor.login.listener;

public interface BaseLoginListener {
    /**
     * 收缩抽屉
     */
    void onCloseDrawers();

    /**
     * 用户协议
     */
    void onUserMent();

    /**
     * 隐私政策
     */
    void onUserPrivacy();

    void onOauth(String tag, String reason);

    /**
     * 退出登录
     */
    void onLogout();
}
