/*
 * Gives BaseWebActivity a do-nothing implementation: every override returns 0 or null or has an
 * empty body, so this activity supplies no content view id, audio resource, login source, login
 * callback or JS action handler of its own.
 */
package com.lorvidor.lazymelon.chat.private_chat;

import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.base.BaseWebActivity;
import com.zalretor.login.base.LoginKey;

public class PrivateChatBaseActivity extends BaseWebActivity {
    @Override
    public int getCommonAudioResId() {
        return 0;
    }

    @Override
    protected String initLoginFrom() {
        return null;
    }

    @Override
    protected void initData() { }

    @Override
    protected int getContentView() {
        return 0;
    }

    @Override
    protected void loadDataError() {

    }

    @Override
    protected void loadPageStart() {

    }

    @Override
    protected LoginKey initLoginCallback() {
        return null;
    }

    @Override
    protected void userLogined() {

    }

    @Override
    protected JsActionHandler initSelfAction() {
        return null;
    }

    @Override
    protected void userUnLogin() {

    }
}
