/*
 * Web screen for secret chat that builds a page URL from the status bar height, the user ID, the
 * app version code and the time, then loads it into the web view. A custom JS action handler lets
 * the page ask for login, after which onLogin reports the user back through callJsHandler, or open
 * a private chat with data it supplies.
 */
package com.lorvidor.lazymelon.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.base.BaseWebActivity;
import com.lorvidor.lazymelon.jsbridge.callback.Callback2;
import com.lorvidor.lazymelon.jsbridge.callback.WebViewBridge;
import com.lorvidor.lazymelon.jsbridge.config.JsConfig;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 私密对话
 */
public class SecretChatActivity extends BaseWebActivity {
    /**
     * Read at startup and replaced by onLogin with the parsed numeric ID after login.
     */
    private String uid;
    /**
     * Default template with three placeholders, kept when EMConstant.pendingPayload does not end
     * in "secretchat/".
     */
    private String baseUrl = EMConstant.pendingPayload + "?status_bar_height=%d&uid=%s&vapp=%d";
    /**
     * Intent extra key for the target user ID, reused as the query parameter name on the page URL.
     */
    private static String TAG_PRAMAS_TUID = "t_uid";

    public static void open(Context context, String tuid) {
        Intent intent = new Intent(context, SecretChatActivity.class);
        intent.putExtra(TAG_PRAMAS_TUID, tuid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    protected void initData() {
        uid = UserInfoManager.getUserId(SecretChatActivity.this);

        // When the payload ends with "secretchat/", getWebUrl supplies a template with a fourth
        // time placeholder; otherwise showDialog is called and the default template stays.
        boolean hostContain = EMConstant.pendingPayload.endsWith("secretchat/");
        if (hostContain) {
            baseUrl = getWebUrl("secretchat", "webapp.example/secretchat/", "?status_bar_height=%d&uid=%s&vapp=%d&time=%s");
        } else {
            showDialog();
        }

        // Four arguments are always passed; with the three-placeholder template String.format
        // ignores the trailing time. A null user ID becomes an empty uid.
        String initedUrl = String.format(baseUrl, DensityUtil.px2dp(SecretChatActivity.this, getStatusBarHeight()), uid == null ? "" : uid, MainApplication.getInstance().getVersionCode(), String.valueOf(System.currentTimeMillis()));

        String t_uid = getIntent().getStringExtra(TAG_PRAMAS_TUID);
        // Example: t_uid "42" appends "&t_uid=42"; an empty or missing extra appends nothing.
        if (!TextUtils.isEmpty(t_uid)) {
            initedUrl = initedUrl + "&" + TAG_PRAMAS_TUID + "=" + t_uid;
        }

        mWebView.loadUrl(initedUrl);

    }

    @Override
    protected JsActionHandler initSelfAction() {
        return new JsActionHandler() {
            @Override
            public boolean chain(Activity activity, JSONObject params, String action, Callback2<String> callback, String type, LoginKey loginCallback, WebViewBridge bridge) throws JSONException {
                String url = params.optString("url");
                String data = params.optString("data");

                // Returns true once login or chat is handled, false for an empty action or any
                // other request.
                if (TextUtils.isEmpty(action)) {
                    return false;
                }
                if (action.equals("login")) {
                    LoginManager2.getInstance()
                        .setSource(EMConstant.LoginPageSource.servant.toString())
                        .loginWithDialog(SecretChatActivity.this, new LoginKey() {
                            @Override
                            public void onLoginSuccess() {
                                super.onLoginSuccess();
                                onLogin();
                            }
                        }).setTitle("登录后才可连麦哦")
                        .show();
                    return true;
                }

                // Slashes are stripped first, so "/name/" and "name" both match the chat action
                // name. new JSONObject(data) throws JSONException out of chain when data is empty
                // or not an object.
                if (url.replace("/", "").equals(JsConfig.ActionNames.chat)) {

                    JSONObject object = new JSONObject(data);
                    Intent intent = new Intent(SecretChatActivity.this, PrivateChatActivity.class);
                    intent.putExtra("type", 20);
                    intent.putExtra("pay", object.optInt("pay"));
                    intent.putExtra("data", object.toString());
                    startActivity(intent);
                    return true;
                }

                return false;
            }

            public void release() {

            }
        };
    }

    @Override
    public int getCommonAudioResId() {
        return 0;
    }

    @Override
    protected void loadPageStart() {

    }

    @Override
    protected void loadDataError() {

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
    protected void userUnLogin() {

    }

    @Override
    protected void userLogined() {

    }

    //登录成功 通知h5
    void onLogin() {
        try {
            // Long.parseLong fails on a null or non-numeric ID; the exception is caught, so the
            // page is not told of the login.
            long id = Long.parseLong(UserInfoManager.getUserId(this));
            uid = String.valueOf(id);
            callJsHandler("mini_login", "A0000", createUserJson().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void callJsHandler(String action, String code, String data) {
        try {
            // The page gets one JSON string with action, code and data through its "response"
            // function; failures are only printed.
            JSONObject obj = new JSONObject();
            obj.put("action", action);
            obj.put("code", code);
            obj.put("data", data);
            mWebView.callJs("response", new Object[]{obj.toString()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject createUserJson() throws JSONException {
        JSONObject json = new JSONObject();
        String uid = UserInfoManager.getUserId(MainApplication.getInstance());
        json.put("uid", uid);
        json.put("user_name", UserInfoManager.getNickName(MainApplication.getInstance()));
        json.put("user_icon", UserInfoManager.getUserIcon(MainApplication.getInstance()));
        return json;
    }
}
