/*
 * Shows either the logged-in or the logged-out user header inside a LoginBaseView and keeps it in
 * step with LoginManager2 results. init binds the two layouts by tag and attaches one click
 * handler to each view whose id is a key in extras. A click stores that view's source and starts a
 * login. Success and logout refresh the header from UserInfoManager and pass the event on to the
 * listener given to init.
 */
package com.zalretor.login;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorvidor.lazymelon.commonlib.ImageLoader2;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.login.base.LoginBaseView;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.listener.LoginListener;
import com.zalretor.login.quicklogin.EventLogger;

import java.util.HashMap;

/**
 * 用户信息模块，根据登录状态切换登录/未登录布局
 */
public class LoginUserInfoView extends LoginBaseView {

    public RelativeLayout unloginLayout;
    private RelativeLayout loginLayout;


    /**
     * extras keys are view ids as strings and its values are source names, so a view with id 42 is
     * looked up under "42". A new LoginKey becomes the one-shot callback.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sourceName = (String) extras.get("" + v.getId());
            LoginManager2.getInstance().setSource(sourceName).login(new LoginKey());
        }
    };

    @Override
    public void onLoginSuccess() {
        listener.onLoginSuccess();
        refreshUserInfo();
    }

    @Override
    public void onLogout() {
        // Once the activity is gone, the toast, the refresh and the listener call are all skipped.
        if (activityRef== null || activityRef.get() == null) {
            return;
        }
        Toaster.show(AppManger.getInstance().getApp(), "退出成功");
        EventLogger.getInstance().logEvent("logout","");
        refreshUserInfo();
        listener.onLogout();
    }

    @Override
    public void onLoginFail(EMConstant.LoginFailEnum failInfo) {
        listener.onLoginFail(failInfo);
    }

    @Override
    public void init(View parentView, HashMap extraMap, int leftImg, int title, int rightImg, LoginListener returnRsp, FragmentActivity activity) {
        super.init(parentView, extraMap, leftImg, title, rightImg, returnRsp, activity);
        bindViews();
    }

    /**
     * Each extras key is parsed as a view id. A non-numeric key throws, the exception is caught,
     * and the keys after it stay unbound.
     */
    private void bindViews() {
        if (rootView == null)
            return;
        try {
            unloginLayout = (RelativeLayout)rootView.findViewWithTag("rl_userinfo_unlogin_tag");
            loginLayout = (RelativeLayout)rootView.findViewWithTag("rl_userinfo_login_tag");
            if (extras != null && extras.size() > 0) {
                for (String idStr : extras.keySet()) {
                    View view = rootView.findViewById(Integer.valueOf(idStr));
                    if (view != null) {
                        view.setOnClickListener(itemClickListener);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void refreshUserInfo() {
        if (activityRef== null || activityRef.get() == null) {
            return;
        }
        // The login state is read again from UserInfoManager on each refresh, whichever event
        // caused it.
        boolean isLogin = UserInfoManager.isLogin(activityRef.get());
        if (isLogin) {
            if (unloginLayout != null) {
                unloginLayout.setVisibility(View.GONE);
            }
            if (loginLayout != null) {
                loginLayout.setVisibility(View.VISIBLE);
            }
            if (leftIcon != null) {
                ImageLoader2.loadCircleImage(UserInfoManager.getUserIcon(activityRef.get()), R.drawable.default_avatar_unlogineds, leftIcon);
            }
            if (rightIcon != null) {
                // The badge shows when getIsOriginal is 1 or the role is 1. The red image is set
                // last, so a user with both gets red, and getIsOriginal 1 with role 0 gets blue.
                rightIcon.setVisibility(UserInfoManager.getIsOriginal(activityRef.get()) == 1 || UserInfoManager.getUserRole(activityRef.get()) == 1 ? View.VISIBLE : View.GONE);
                if (UserInfoManager.getIsOriginal(activityRef.get()) == 1) {
                    rightIcon.setImageResource(R.drawable.avatar_icon_certification_bules);
                }
                if (UserInfoManager.getUserRole(activityRef.get()) == 1) {
                    rightIcon.setImageResource(R.drawable.avatar_icon_certification_red);
                }
            }
            String nickName= UserInfoManager.getNickName(activityRef.get());
            // An empty nickname leaves the previous title text in place.
            if (!TextUtils.isEmpty(nickName) && titleView != null) {
                titleView.setText(nickName);
            }

        } else {
            if (unloginLayout != null) {
                unloginLayout.setVisibility(View.VISIBLE);
            }
            if (loginLayout != null) {
                loginLayout.setVisibility(View.GONE);
            }
            if (titleView != null) {
                titleView.setText(UserInfoManager.getUnloginNickName());
            }
            if (leftIcon != null) {
                leftIcon.setImageResource(R.drawable.default_avatar_unlogineds);
            }
        }
    }

    @Override
    public void reset() {
        // Also drops the activity and view references, so a reset view holds nothing from the old
        // page.
        super.reset();
        activityRef = null;
        rootView = null;
        loginLayout = null;
        leftIcon = null;
        titleView = null;
        unloginLayout = null;
    }

    @Override
    public void onLoginCancel() {
    }

    @Override
    public void onOauth(String source, String openId) {
    }
}
