/*
 * Process-wide singleton that copies the signed-in user's stored fields from UserInfoManager into
 * the shared UserManager. init sets the context that refreshUser reads, so it must run before any
 * refresh; it pushes the stored uid, then, when that uid is non-empty, the uid again with the
 * bound nickname, nickname, open id, phone and icon. The update methods let callers push a single
 * changed field straight to UserManager.
 */
package com.lorvidor.lazymelon.usersession;

import android.content.Context;
import android.text.TextUtils;

import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.foundation.user.UserManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserSession {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    Context context;
    UserManager userManager;
    ExecutorService executor;
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshUser();
        }
    };
    Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            refreshUser();
        }
    };

    private UserSession() {
        userManager = UserManager.get();
        executor = Executors.newSingleThreadExecutor();
    }

    public void init(Context context) {
        this.context = context;
        // 初始化数据
        userManager.setUid(UserInfoManager.getUserId(context));
        // The uid above is set even when empty; refreshUser then copies nothing in that case.
        refreshUser();
    }

    private void refreshUser() {
        String uid = UserInfoManager.getUserId(context);
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        // 更新用户信息
        updateUid(uid);
        updateBindNickName(UserInfoManager.getBindNickName(context));
        updateNickName(UserInfoManager.getNickName(context));
        updateOpenId(UserInfoManager.getOpenId(context));
        updatePhone(UserInfoManager.getPhone(context));
        updateUserIcon(UserInfoManager.getUserIcon(context));
    }

    public void updateUid(String uid) {
        userManager.setUid(uid);
    }

    public void updateBindNickName(String bindNickName) {
        userManager.setBind_nick_name(bindNickName);
    }

    public void updateNickName(String nickName) {
        userManager.setNick_name(nickName);
    }

    public void updateOpenId(String openId) {
        userManager.setOpen_id(openId);
    }

    public void updatePhone(String phone) {
        userManager.setPhone(phone);
    }

    public void updateUserIcon(String userIcon) {
        userManager.setUser_icon(userIcon);
    }
}
