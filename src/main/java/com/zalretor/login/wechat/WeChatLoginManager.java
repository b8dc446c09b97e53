/*
 * Drives WeChat sign-in: it sends an OAuth authorization request through the WeChat SDK, exchanges
 * the returned code for an access token and openid, and then either hands them to LoginManager2 or
 * logs in against the app server. onLoginSuccess sets UserInfoManager.isLoggedIn to false and
 * onLoginCancel sets it to true before sending the same request. onWeChatResponse reads that flag
 * when the code comes back to choose the path. Failures on the token and server paths end in
 * onLoginFailed, which reports result 2 to LoginManager2 and logs a failure event with a numeric
 * code.
 */
package com.zalretor.login.wechat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.ProxyUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.WEAuthData;
import com.zalretor.android.lib.pip.req.login.wechat.LoginReq;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.LoginNextActivity;
import com.zalretor.login.PhoneNumberBindActivity;
import com.zalretor.login.api.ApiClient;
import com.zalretor.login.quicklogin.EventLogger;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeChatLoginManager implements WXLoginCallback {

    /**
     * Built once in the constructor and shared by the token exchange and the server login.
     */
    private ApiClient authApi;

    public WeChatLoginManager() {
        initApi();
    }

    private void initApi() {
        authApi = new ApiClient();
    }

    @Override
    public void onLoginSuccess() {
        try {
            // The empty string never equals "localtest", so this branch does not run
            if (ProxyUtils.isProxyEnabled() && TextUtils.equals("", "localtest")) {
                onLoginFailed("设置代理影响微信登录，请去掉后重新登录", 97,
                        EMConstant.LoginFailEnum.WechatRemoteOauthErr);
                return;
            }
            // When WeChat is missing, this fails with code 0 and WechatUninstall instead of
            // sending a request.
            if (!WXShareManager.getInstance().isWXAppInstalled()) {
                onLoginFailed("请安装微信", 0, EMConstant.LoginFailEnum.WechatUninstall);
                return;
            }
            // False here makes onWeChatResponse take the server-login path once the code comes
            // back.
            UserInfoManager.isLoggedIn = false;
            // The SDK object is registered with the app's WeChat id, used once to send the
            // request, then detached; the reply arrives later through onWeChatResponse, not here.
            IWXAPI api = WXAPIFactory.createWXAPI(AppManger.getInstance().getApp(),
                    AppManger.getInstance().getM().getWxId(), true);
            api.registerApp(AppManger.getInstance().getM().getWxId());

            SendAuth.Req req = new SendAuth.Req();
            // onLoginCancel sends the same scope and state, so the response cannot tell the two
            // flows apart; only isLoggedIn does.
            req.scope = "snsapi_userinfo";
            req.state = "wx_auth";
            api.sendReq(req);
            api.detach();
        } catch (Exception e) {
            // Exceptions here are only printed, so no failure result reaches LoginManager2.
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginCancel() {
        try {
            if (!WXShareManager.getInstance().isWXAppInstalled()) {
                // The toast is posted to the main thread when called from another thread; both
                // branches return before any request is sent.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toaster.show("请安装微信");
                        }


                    });
                    return;
                }
                Toaster.show("请安装微信");
                return;
            }
            UserInfoManager.isLoggedIn = true;
            IWXAPI api = WXAPIFactory.createWXAPI(AppManger.getInstance().getApp(),
                    AppManger.getInstance().getM().getWxId(), true);
            api.registerApp(AppManger.getInstance().getM().getWxId());

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wx_auth";
            api.sendReq(req);
            api.detach();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWeChatResponse(BaseResp resp) {
        try {
            // Form fields for the code-for-token exchange: app id, secret from ClientConfig, the
            // code from the response and the authorization_code grant type.
            Map<String, String> p = new HashMap<>();
            p.put("appid", AppManger.getInstance().getM().getWxId());
            p.put("secret", ClientConfig.getSydneyOpera());
            p.put("code", ((SendAuth.Resp) resp).code);
            p.put("grant_type", "authorization_code");
            authApi.getApi().getWeChatToken(p).enqueue(new Callback<WEAuthData>() {
                @Override
                public void onResponse(Call<WEAuthData> call,
                        Response<WEAuthData> response) {
                    WEAuthData authData = response.body();
                    // Body, access_token and openid must all be present; Retrofit gives a null
                    // body for a non-2xx reply, so that case also fails here with code 96.
                    if (null != authData && null != authData.access_token && null != authData.openid) {
                        if (UserInfoManager.isLoggedIn) {
                            // Reset before handing off, so the next response takes the server path
                            // unless onLoginCancel runs again.
                            UserInfoManager.isLoggedIn = false;
                            LoginManager2.getInstance().onOauthResult(authData.access_token, authData.openid);
                        } else {
                            LoginReq req = new LoginReq(
                                    AppManger.getInstance().getM().getUdid_(), 1, authData.openid,
                                    authData.access_token, 1);
                            loginWithServer(req, authData);
                        }
                    } else {
                        onLoginFailed("微信请求错误，请重新登录", 96, EMConstant.LoginFailEnum.WechatRemoteOauthErr);
                    }
                }

                @Override
                public void onFailure(Call<WEAuthData> call, Throwable t) {
                    // Network errors on the token exchange map to code 97, the same as an
                    // exception while building the call.
                    onLoginFailed("微信请求错误，请重新登录", 97, EMConstant.LoginFailEnum.WechatRemoteOauthErr);
                }
            });

        } catch (Exception e) {
            onLoginFailed("微信请求错误，请重新登录", 97, EMConstant.LoginFailEnum.WechatRemoteOauthErr);
        }
    }


    /**
     * Posts the LoginReq as JSON to loginThirdParty and routes the decoded LoginRsp; authData is
     * carried only so the phone-binding screen can receive it.
     */
    public void loginWithServer(LoginReq loginReq, WEAuthData authData) {
        String json = new Gson().toJson(loginReq);
        final Context context = AppManger.getInstance().getApp();
        Call<BaseRsp> call = authApi.getApi().loginThirdParty(json);
        RspCall rspCall = new RspCall(LoginRsp.class) {

            @Override
            public void onError(Throwable e) {
                // Transport or parse errors end as code 99 with WechatLocalOauthErr.
                onLoginFailed(ClientConfig.getUserLoginFail(context), 99, EMConstant.LoginFailEnum.WechatLocalOauthErr);
            }

            @Override
            public void onReturn(Object rsp) {
                handleRsp((RealRsp) rsp);
            }

            public void handleRsp(RealRsp<LoginRsp> rsp) {
                LoginRsp data = rsp.data;
                if (data != null) {
                    LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.Login.toString());
                    // An account without a phone number goes to PhoneNumberBindActivity before
                    // anything is saved, so no login info is cached and no result is dispatched
                    // here.
                    if (TextUtils.isEmpty(data.getPhone())) {
                        PhoneNumberBindActivity.start(context, data, authData, 0);
                        return;
                    }

                    // Login info is saved before the profile check, so both the profile-update
                    // screen and the direct-success path start with cached data.
                    boolean cacheLoginInfo = UserInfoManager.saveLoginInfo(context, data);
                    if (data.getNeedUpdateUserProfile() == 1) {
                        LoginNextActivity.start(context, data);
                    } else {
                        Toaster.show(context, ClientConfig.getUserLoginSucc(context));
                        // Result 0 is dispatched only when saving worked; a failed save still
                        // shows the success toast but sends no result.
                        if (cacheLoginInfo) {
                            LoginManager2.getInstance().dispatchLoginResult(0);
                        }
                    }
                } else {
                    // A response with no data counts as failure code 98.
                    onLoginFailed(ClientConfig.getUserLoginFail(context), 98, EMConstant.LoginFailEnum.WechatLocalOauthErr);
                }
            }
        };

        authApi.enqueue(call, rspCall);
    }

    @Override
    public void onLoginFailed(String reason, int errorCode, EMConstant.LoginFailEnum type) {
        LoginManager2.getInstance().dispatchLoginResult(2, type);
        Map data = new HashMap<>();
        data.put("reason", reason + "|" + String.valueOf(errorCode));
        EventLogger.getInstance().logEvent(EMConstant.loginFailEvent, EMConstant.LoginMethod.WeChat
                .toString(), data);
    }
}
