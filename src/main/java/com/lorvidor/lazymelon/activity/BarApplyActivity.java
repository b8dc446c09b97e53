/*
 * Hosts a web page whose URL comes from start(), and answers two page requests: the soft-keyboard
 * height and the screen size in dp. A global-layout listener tracks the keyboard height and pushes
 * each change to the page, and a login success sends the user's profile to the page after a short
 * delay. start() writes the static loginSource before the instance exists, and initLoginFrom reads
 * it later. The layout listener writes keyboardHeight and the get_keyboard_height action reads it.
 * initView must set rootView before listenKeyboardHeight registers on it, and onDestroy removes
 * that listener again.
 */
package com.lorvidor.lazymelon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.base.BaseWebActivity;
import com.lorvidor.lazymelon.jsbridge.callback.Callback2;
import com.lorvidor.lazymelon.jsbridge.callback.WebViewBridge;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.base.LoginKey;

import org.json.JSONException;
import org.json.JSONObject;

public class BarApplyActivity extends BaseWebActivity {
    /**
     * Static so the value written by start() is visible to the activity it launches; each later
     * start() call overwrites it, including for an instance that is already open.
     */
    private static EMConstant.LoginPageSource loginSource;
    /**
     * Last measured keyboard height in pixels, where 0 means hidden; it starts at 0, so the first
     * nonzero measurement always counts as a change.
     */
    private int keyboardHeight;
    private ViewGroup rootView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * The Intent is built on the application context rather than an activity, so
     * FLAG_ACTIVITY_NEW_TASK is needed to start it.
     */
    public static void start(String url, EMConstant.LoginPageSource source) {
        loginSource = source;
        Intent intent = new Intent(MainApplication.getInstance(), BarApplyActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getInstance().startActivity(intent);
    }

    @Override protected String initLoginFrom() {
        // Falls back to bar_apply when no source was passed to start().
        return (loginSource == null ? EMConstant.LoginPageSource.bar_apply : loginSource).toString();
    }

    @Override protected LoginKey initLoginCallback() {
        return new LoginKey() {
            @Override public void onLoginSuccess() {
                super.onLoginSuccess();

                //在登录成功后再发送登录成功通知
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        notifyLoginOk();
                    }
                }, 500);
            }
        };
    }

    @Override protected void userLogined() {

    }

    @Override protected void userUnLogin() {

    }

    @Override protected void loadDataError() {

    }

    @Override protected void initView() {
        super.initView();
        // rootView must be assigned before listenKeyboardHeight, because the listener is
        // registered on rootView's observer, not on the parameter.
        rootView = (ViewGroup) findViewById(R.id.root);
        listenKeyboardHeight(rootView);
    }

    @Override
    protected void initData() {
        // With a missing or empty "url" extra nothing is loaded and the web view stays blank.
        String applyUrl = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(applyUrl)) {
            String url = getActivityUrl(applyUrl);
            mWebView.loadUrl(url);
        }
    }

    @Override protected int getContentView() {
        return R.layout.activity_web;
    }

    @Override protected void loadPageStart() {
        showDialog();
    }

    @Override protected JsActionHandler initSelfAction() {
        return new JsActionHandler() {
            @Override
            public boolean chain(Activity activity, JSONObject jsonObject, String action, Callback2<String> callback, String url, LoginKey loginKey, WebViewBridge webViewBridge) throws JSONException {
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals("get_keyboard_height")) {
                        if (mPresenter != null) {
                            // Replies with the cached height, which is 0 until the listener has
                            // seen the keyboard open.
                            mPresenter.sendKeyboardHeight(keyboardHeight, mWebView);
                        }
                        return true;
                    } else if (action.equals("get_density")) {
                        try {
                            JSONObject response = new JSONObject();
                            response.put("action", "send_density");
                            response.put("code", "A0000");
                            JSONObject body = new JSONObject();
                            // Sends
                            // {"action":"send_density","code":"A0000","data":{"width":w,"height":h}}
                            // through webViewBridge.callWebView, with both sizes passed through
                            // DensityUtil.px2dp; nothing is sent when the bridge is null.
                            int w = DensityUtil.px2dp(MainApplication.getInstance(), DensityUtil.getScreenWidth(MainApplication.getInstance()));
                            int h = DensityUtil.px2dp(MainApplication.getInstance(), DensityUtil.getScreenHeight(MainApplication.getInstance()));
                            body.put("width", w);
                            body.put("height", h);
                            response.put("data", body);
                            if (webViewBridge != null) {
                                webViewBridge.callWebView("response", new Object[]{response.toString()});
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Still returns true after a JSONException, so the action counts as
                        // handled even though no reply was sent.
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * 监听软键盘高度
     */
    protected void listenKeyboardHeight(final View layout) {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // Keyboard height is the display height minus the bottom of the visible frame; for
                // example, heightPixels 2000 and rect.bottom 1200 give 800, and a negative result
                // is clamped to 0.
                Rect rect = new Rect();
                layout.getWindowVisibleDisplayFrame(rect);

                Context ctx = layout.getContext();
                int height = ctx.getResources().getDisplayMetrics().heightPixels;
                int visibleBottom = rect.bottom;
                int keyboardH = height - visibleBottom;
                if (keyboardH < 0) {
                    keyboardH = 0;
                }
                // onGlobalLayout runs on every layout pass, so this check sends an update only
                // when the height actually changed.
                if (keyboardH == keyboardHeight) {
                    return;//没有变化
                }
                keyboardHeight = keyboardH;
                // A new nonzero height goes to the page through the presenter; a drop to 0 is
                // reported as the "soft_hide" action instead.
                if (keyboardHeight != 0) {
                    if (mPresenter != null) {
                        mPresenter.sendKeyboardHeight(keyboardHeight, mWebView);
                    }
                } else {
                    sendWebResponse("soft_hide");
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Sends {"action":action,"code":"A0000"} through mWebView.callJs("response"); any exception is
     * printed and swallowed.
     */
    protected void sendWebResponse(String action) {
        try {
            JSONObject response = new JSONObject();
            response.put("action", action);
            response.put("code", "A0000");
            mWebView.callJs("response", new Object[]{response.toString()});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override protected void onDestroy() {
        // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN); older devices need
        // the deprecated removeGlobalOnLayoutListener. Removing the listener stops layout
        // callbacks into a destroyed activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        super.onDestroy();
    }

    @Override public int getCommonAudioResId() {
        return R.id.comment_audio_root;
    }

    /**
     * Runs from the delayed Runnable, so it checks mWebView before use; on success it sends action
     * login_ok with the profile under "data".
     */
    protected void notifyLoginOk() {
        try {
            if (mWebView != null) {
                JSONObject response = new JSONObject();
                response.put("action", "login_ok");
                response.put("code", "A0000");
                response.put("data", buildUserInfo());
                mWebView.callJs("response", new Object[]{response.toString()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects a snapshot of the current user's fields from UserInfoManager; a JSONException
     * propagates to notifyLoginOk, which swallows it.
     */
    private JSONObject buildUserInfo() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("uid", UserInfoManager.getUserId(this));
        body.put("oid", UserInfoManager.getOpenId(this));
        body.put("user_name", UserInfoManager.getNickName(this));
        body.put("user_icon", UserInfoManager.getUserIcon(this));
        body.put("bind_nick", UserInfoManager.getBindNickName(this));
        body.put("is_can_create_category", UserInfoManager.isCanCreateCategory(this));
        body.put("is_can_real_name", UserInfoManager.isCanRealName(this));
        body.put("is_real_name", UserInfoManager.getIsRealName(this));
        body.put("city", UserInfoManager.getCity(this));
        body.put("original", UserInfoManager.getIsOriginal(this));
        body.put("province", UserInfoManager.getProvince(this));
        body.put("sex", UserInfoManager.getSex(this));
        body.put("phone", UserInfoManager.getPhone(this));
        return body;
    }

}
