package com.lorvidor.lazymelon.chat.private_chat;

import android.net.Uri;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.base.BaseWebActivity;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.base.LoginKey;

/**
 * The web page of a private chat, opened by PrivateChatActivity when the native screen is off; it gets the same extras
 * (type, data, isMainFeed) and hands type and data to the page.
 */
public class PrivateChatWebActivity extends BaseWebActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    protected void initData() {
        String uid = UserInfoManager.getUserId(this);
        String data = getIntent().getStringExtra("data");
        String url = String.format(getWebUrl("privatechat", "webapp.example/privatechat/",
                "?status_bar_height=%d&uid=%s&vapp=%d&type=%d&data=%s"),
                DensityUtil.px2dp(this, getStatusBarHeight()), uid == null ? "" : uid,
                MainApplication.getInstance().getVersionCode(), getIntent().getIntExtra("type", -1),
                data == null ? "" : Uri.encode(data));
        mWebView.loadUrl(url);
    }

    @Override
    protected JsActionHandler initSelfAction() {
        return null;
    }

    @Override
    protected LoginKey initLoginCallback() {
        return null;
    }

    @Override
    protected String initLoginFrom() {
        return null;
    }

    @Override
    protected void loadPageStart() {
    }

    @Override
    protected void loadDataError() {
    }

    @Override
    protected void userLogined() {
    }

    @Override
    protected void userUnLogin() {
    }

    @Override
    public int getCommonAudioResId() {
        return 0;
    }
}
