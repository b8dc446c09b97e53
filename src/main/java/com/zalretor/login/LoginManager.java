/*
 * Routes login outcomes from the login and phone-binding flows to one registered listener, held by
 * a process-wide singleton. A caller registers a LoginBindListener, and the flow that finishes
 * later reports an integer result code. dispatchResultWithReason maps that code to one listener
 * method and then drops the listener, so each registration hears at most one outcome. The manager
 * also reports whether a logged-in user still lacks a phone number, and it opens the phone-binding
 * dialog through WechatBindPhoneHelper.
 */
package com.zalretor.login;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.AppManger;
import com.zalretor.login.listener.LoginBindListener;

public class LoginManager {

    private static LoginManager instance;

    private LoginBindListener callback;

    /**
     * Builds the single instance lazily; the second null check inside the lock stops two threads
     * that both saw null from creating two managers.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    private LoginManager() {
    }

    /**
     * Replaces any listener that has not yet been notified, and returns the singleton so calls can
     * be chained.
     */
    public LoginManager setCallback(LoginBindListener callback) {
        this.callback = callback;
        return instance;
    }


    public void dispatchResult(int result) {
        dispatchResultWithReason(result, EMConstant.LoginFailEnum.Default);
    }


    /**
     * True only when the user is logged in and the stored phone is null or empty.
     */
    public boolean isBindPhoneRequired() {
        return UserInfoManager.isLogin(AppManger.getInstance().getApp()) &&
                TextUtils.isEmpty(UserInfoManager.getPhone(AppManger.getInstance().getApp()));
    }

    public WechatBindPhoneHelper createBindPhoneHelper(FragmentActivity activity) {
        return WechatBindPhoneHelper.create(activity);
    }

    public void startBindPhone(FragmentActivity activity) {
        createBindPhoneHelper(activity).show();
    }

    /**
     * Codes 0, 2, 6, 8 and 1 each call the matching listener method and then clear the listener.
     * Any other code is ignored and leaves the listener registered.
     */
    public void dispatchResultWithReason(int result, EMConstant.LoginFailEnum loginFailEnum) {
        switch (result) {
            case 0: // success
                if (callback != null) {
                    callback.onLoginSuccess();
                    callback = null;
                }
                break;
            case 2: // fail
                if (callback != null) {
                    callback.onLoginFail(loginFailEnum);
                    callback = null;
                }
                break;
            case 6: // cancel
                if (callback != null) {
                    callback.onLoginCancel();
                    callback = null;
                }
                break;
            case 8: // bind skipped
                if (callback != null) {
                    callback.onLoginBindSkip();
                    callback = null;
                }
                break;
            // Stored user info is cleared on logout even when no listener is registered.
            case 1: // logout
                UserInfoManager.clearUserInfo(AppManger.getInstance().getApp());
                if (callback != null) {
                    callback.onLogout();
                    callback = null;
                }
                break;
        }
    }
}
