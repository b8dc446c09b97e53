/*
 * Generic web screen opened through the "/act/commonWebView" route. start() passes the URL as the
 * "url" extra, and initData shows a loading dialog and loads that URL. The login and page hooks
 * either do nothing or return null.
 */
package com.lorvidor.lazymelon.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.base.BaseWebActivity;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.base.LoginKey;

@Route(path = "/act/commonWebView")
public class CommonWebViewActivity extends BaseWebActivity {
    @Override protected String initLoginFrom() {
        return null;
    }

    @Override protected LoginKey initLoginCallback() {
        return null;
    }

    @Override protected void userLogined() {

    }

    @Override protected void userUnLogin() {

    }

    @Override protected void loadDataError() {

    }

    @Override protected void loadPageStart() {

    }

    @Override protected JsActionHandler initSelfAction() {
        return null;
    }

    @Override protected void initData() {
        if (getIntent() != null) {
            // The extra is passed to loadUrl as read, with no empty check.
            String url = getIntent().getStringExtra("url");
            showLoadingDialog();
            mWebView.loadUrl(url);
        }
    }

    @Override protected int getContentView() {
        return R.layout.activity_common_web_view;
    }

    @Override public int getCommonAudioResId() {
        // Returns 0 instead of a layout id.
        return 0;
    }

    public static void start(String url) {
        ARouter.getInstance().build("/act/commonWebView")
                .withString("url",url)
                .navigation();
    }
}
