/*
 * Shows a confirm dialog asking a logged-in user to bind a phone number, and turns the user's
 * choice into either a cancel result sent through LoginManager or the launch of
 * PhoneNumberBindActivity. The button callbacks only record the choice in per-helper flags. The
 * dismiss listener then acts on those flags, so the bind screen opens only after the dialog has
 * closed. A static flag shared by all helpers keeps a second dialog from opening while one is
 * visible.
 */
package com.zalretor.login;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.dialog.AlertDialogHelper;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.DialogHelper;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.zalretor.android.lib.core.base.param.WEAuthData;
import com.zalretor.login.quicklogin.EventLogger;

import java.lang.ref.WeakReference;

public class WechatBindPhoneHelper {

    /**
     * Held weakly so a pending helper does not keep a finished activity alive.
     */
    private WeakReference<FragmentActivity> activityRef;

    /**
     * Static, so it blocks show() on every helper, not just this one, until the dismiss listener
     * resets it.
     */
    private static boolean dialogShowing = false;
    /**
     * Set by either button. If the dialog is dismissed without a button press it stays false, and
     * a cancel result is sent.
     */
    private boolean handled;

    private boolean confirmed;


    public static WechatBindPhoneHelper create(FragmentActivity activity) {
        return new WechatBindPhoneHelper(activity);
    }

    private WechatBindPhoneHelper(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void show() {
        if (activityRef != null && !dialogShowing) {
            dialogShowing = true;
            EventLogger.getInstance().logEvent("login_wechat_bind_phone", "");

            DialogHelper.createConfirmAlert("绑定手机号",
                    "根据法律要求，互联网账号需实名认\n证。为保障微叭账号的正常使用，请\n完成手机号绑定。", "取消", "去绑定")
                    .show(new AlertDialogHelper.AlertListener() {
                @Override
                public void onCancelClick(View view, DialogFragment fragment) {
                    // 6: login cancelled
                    notifyResult(6);
                    handled = true;
                }

                @Override
                public void onConfirmClick(View view, DialogFragment fragment) {
                    handled = true;
                    confirmed = true;
                }
            }).setDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Any other way of dismissing the dialog, such as the back key, counts as
                    // cancel. A cancel click has already sent its result, so handled stops a
                    // second cancel from being sent.
                    if (!handled)
                        notifyResult(6);
                    if (confirmed) {
                        launchBindActivity();
                    }
                    dialogShowing = false;
                }
            }).showDialog(activityRef.get().getSupportFragmentManager());
        }
    }

    /**
     * Copies the stored user profile into a LoginRsp and the open id into a WEAuthData, which are
     * passed to the bind screen.
     */
    private void launchBindActivity() {
        LoginRsp rsp = new LoginRsp();
        rsp.setNickName(UserInfoManager.getNickName(activityRef.get()));
        rsp.setOpenId(UserInfoManager.getOpenId(activityRef.get()));
        rsp.setPhone(UserInfoManager.getPhone(activityRef.get()));
        rsp.setBindNickName(UserInfoManager.getBindNickName(activityRef.get()));
        rsp.setUsericon(UserInfoManager.getUserIcon(activityRef.get()));
        rsp.setSex(UserInfoManager.getSex(activityRef.get()));
        // The stored user id must be a decimal number; Long.parseLong throws NumberFormatException
        // otherwise.
        rsp.setUid(Long.parseLong(UserInfoManager.getUserId(activityRef.get())));
        rsp.setIs_original(UserInfoManager.getIsOriginal(activityRef.get()));
        rsp.setUserRole(UserInfoManager.getUserRole(activityRef.get()));
        rsp.setIsRealName(UserInfoManager.getIsRealName(activityRef.get()));
        rsp.setIsCanRealName(UserInfoManager.isCanRealName(activityRef.get()));
        rsp.setIsCanCreateCategory(UserInfoManager.isCanCreateCategory(activityRef.get()));

        WEAuthData authData = new WEAuthData();
        authData.setOpenid(UserInfoManager.getOpenId(activityRef.get()));
        PhoneNumberBindActivity.start(activityRef.get(), rsp, authData, 1);
        EventLogger.getInstance().logEvent("login_wechat_bind_phone_clk", "");
    }

    /**
     * Results go through the LoginManager singleton, so they reach whichever listener was
     * registered there.
     */
    public void notifyResult(int result) {
        LoginManager.getInstance().dispatchResult(result);
    }
}
