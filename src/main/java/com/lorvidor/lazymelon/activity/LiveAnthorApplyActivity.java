/*
 * Loads the "apply_url" extra in a web view below a spacer sized to the status bar, and
 * close(View) finishes the screen. The login and page hooks either do nothing or return null.
 */
package com.lorvidor.lazymelon.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.base.BaseWebActivity;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.base.LoginKey;

/**
 * 直播提交申请页
 */
public class LiveAnthorApplyActivity extends BaseWebActivity {
    @Override protected void userLogined() {

    }

    @Override protected void userUnLogin() {

    }

    @Override protected void initData() {

        // The spacer is given the status bar height so the page content starts below the bar.
        View view = findViewById(R.id.status_view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        view.setLayoutParams(layoutParams);

        String url = getIntent().getStringExtra("apply_url");
        // Logs the URL under tag "LM"; a null or empty URL is logged but never loaded.
        V8Log.logError("LM","加载地址  "+url);

        if (!TextUtils.isEmpty(url)){
            mWebView.loadUrl(url);
        }
    }

    /**
     * Public with a single View parameter, the signature that android:onClick in a layout
     * requires.
     */
    public void close(View view){
        finish();
    }

    @Override protected void loadPageStart() {

    }

    @Override protected void loadDataError() {

    }

    @Override public int getCommonAudioResId() {
        return 0;
    }

    @Override protected int getContentView() {
        return R.layout.activity_live_anchor_apply;
    }

    @Override protected LoginKey initLoginCallback() {
        return null;
    }

    @Override protected String initLoginFrom() {
        return null;
    }

    @Override protected JsActionHandler initSelfAction() {
        return null;
    }

}
