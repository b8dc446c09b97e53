/*
 * Keeps one shared login coordinator that starts a login, runs the imported quick-login SDK flow,
 * and passes every outcome to listeners. login() or loginWithDialog() store a one-shot callback.
 * login() either opens LoginActivity or runs startQuickLogin, whose success goes through
 * loginByToken to the server and then to handleLoginRsp. Every outcome ends in
 * dispatchLoginResult, which calls the long-lived loginListener, then the one-shot callback, then
 * each registered LoginKey. The source set with setSource is logged with events and is reset to
 * the Login page after a successful response.
 */
package com.zalretor.login;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.chuanglan.shanyan_sdk.d.e;
import com.chuanglan.shanyan_sdk.d.f;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.AppManger;
import com.zalretor.login.api.ApiClient;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.listener.LoginListener;
import com.zalretor.login.quicklogin.EventLogger;
import com.zalretor.login.quicklogin.QuickLoginUi;
import com.zalretor.login.wechat.WeChatLoginManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 登录rpc  通用逻辑封装
 */
public class LoginManager2 {

    /**
     * Created lazily by getInstance and set back to null by reset, so the next getInstance builds
     * a manager with default state.
     */
    private static LoginManager2 instance;


    /**
     * Created on the first addEventListener call. It is copy-on-write so a key can add or remove
     * itself while notifyListeners iterates, without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<LoginKey> eventListeners;
    /**
     * Kept across dispatches, unlike callback, and it is the only receiver of the drawer codes 3
     * to 5.
     */
    private LoginListener loginListener;

    private FragmentActivity activity;
    /**
     * One-shot: dispatches for codes 0, 1, 2 and 6, and onOauthResult, call it once and then null
     * it, so a later result never reaches it.
     */
    private LoginListener callback;
    private String source;
    private boolean toastEnabled;
    private int loginType = 1;

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * racing threads from each creating one.
     */
    public static LoginManager2 getInstance() {
        if (instance == null) {
            synchronized (LoginManager2.class) {
                if (instance == null) {
                    instance = new LoginManager2();
                }
            }
        }
        return instance;
    }

    private LoginManager2() {
    }

    /**
     * 是否需要 Toast 提示错误信息
     * @param enabled    true 为需要
     */
    public void setToastEnabled(boolean enabled) {
        this.toastEnabled = enabled;
    }

    /**
     * Shows nothing by itself; the caller must call show() on the returned dialog, which copies
     * the source current at this moment.
     */
    public QuickLoginDialog loginWithDialog(FragmentActivity activity, LoginListener callback) {
        this.callback = callback;
        this.activity = activity;
        this.loginType = 0;
        EventLogger.getInstance().logEvent(EMConstant.loginPageQuickEvent, source);
        return QuickLoginDialog.create(activity);
    }

    /**
     * 进入登录页面或一键登录
     */
    public void login(LoginListener callback) {
        Application context = AppManger.getInstance().getApp();
        this.callback = callback;
        this.loginType = 1;
        // LoginActivity opens when getM().isQuickLogin() is false. The page event is logged after
        // either path starts, with the current source.
        if (!AppManger.getInstance().getM().isQuickLogin()) {
            LoginActivity.start(context);
        } else {
            startQuickLogin(context);
        }
        EventLogger.getInstance().logEvent(EMConstant.loginPageEvent, source);
    }

    /**
     * Passes a view from QuickLoginUi, sized by getScreenSize, to the SDK, and then hands it the
     * preverify and oauth callbacks; oauth passes its payload to loginByToken.
     */
    private void startQuickLogin(Context context) {
        com.chuanglan.shanyan_sdk.a_2.a().a(QuickLoginUi.createQuickLoginView(AppManger.getInstance().getApp(), getScreenSize(context)));
        f preverify = new f() {
            @Override
            public void a(int i, String s) {
                // Code 1000 only logs an event and 1031 is ignored. Any other code falls back to
                // LoginActivity and, after setToastEnabled(true), shows the code in a toast.
                if (i == 1000) {
                    EventLogger.getInstance().logEvent("login_quick_verify","");
                } else if (i != 1031) {
                    LoginActivity.start(context);
                    if (toastEnabled) {
                        Toaster.show("Quick login failed " + i);
                    }
                }
            }
        };
        e oauth = new e() {
            @Override
            public void a(int i, String s) {
               // Any code other than 1000 and 1011 shows a failure toast and reports an error with
               // load false, so no request duration is logged.
               if (i == 1000) {
                    loginByToken(context, s);
                } else {
                    if (i != 1011) {
                        Toaster.show("登录失败，请重新登录～");
                        reportQuickLoginError(System.currentTimeMillis(), new Throwable(), false);
                    }
                    com.chuanglan.shanyan_sdk.a_2.a().d();
                }
            }
        };
        com.chuanglan.shanyan_sdk.a_2.a().a(false, preverify, oauth);
    }

    /**
     * For example {"token":"abc"} is sent as {"flash_token":"abc"}. If parsing throws, the trace
     * is printed and the original payload is sent unchanged.
     */
    private void loginByToken(Context context, String payload) {
        try {
            JSONObject json = new JSONObject(payload);
            String token = json.optString("token");
            if (token != null) {
                JSONObject tokenJson = new JSONObject();
                tokenJson.put("flash_token", token);
                payload = tokenJson.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient client = new ApiClient();
        long startTime = System.currentTimeMillis();
        client.enqueue(client.getApi().quickLogin(payload), new RspCall<RealRsp<LoginRsp>>(LoginRsp.class) {

            @Override
            public void onReturn(RealRsp<LoginRsp> loginRspRealRsp) {
                EventLogger.getInstance().logEvent("login_quick_verify_succ","");
                handleLoginRsp(context, loginRspRealRsp.data);
                com.chuanglan.shanyan_sdk.a_2.a().d();
            }

            @Override
            public void onError(Throwable t) {
                Toaster.show("登录失败，请重新登录～");
                reportQuickLoginError(startTime, t, true);
                com.chuanglan.shanyan_sdk.a_2.a().d();
            }
        });
    }

    /**
     * For example, with source private_chat and user role 1, the logged from value is servant;
     * with role 0 it stays private_chat.
     */
    public void handleLoginRsp(Context context, LoginRsp login) {
        HashMap<String, Object> params = new HashMap<>();
        params.clear();
        final String tmpSource = LoginManager2.getInstance().getSource();
        boolean isPrivateChat = TextUtils.equals(tmpSource, EMConstant.LoginPageSource.private_chat.toString());
        boolean isServant = false;
        if (login.getUserRole() == 1) {
            isServant = true;
        }
        params.put("from", (isPrivateChat && isServant) ? EMConstant.LoginPageSource.servant.toString() : tmpSource);
        EventLogger.getInstance().logEvent(EMConstant.loginSuccessEvent, EMConstant.LoginMethod.Phone.toString(), params);
        LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.Login.toString());
        boolean isSave = UserInfoManager.saveLoginInfo(context, login);
        // When the profile needs updating, LoginNextActivity takes over and nothing is dispatched
        // here. Otherwise success is dispatched only if saveLoginInfo returned true, so a failed
        // save leaves the callback waiting.
        if (login.getNeedUpdateUserProfile() == 1) {
            LoginNextActivity.start(context, login);
        } else {
            Toaster.show(ClientConfig.getUserLoginSucc(context));
            if (isSave) {
                LoginManager2.getInstance().dispatchLoginResult(0);
            }
        }
    }

    /**
     * load is true only for a failed server request. In that case the URL and the elapsed time are
     * also logged as a failed API request, for example 350 when startTime was 350 ms earlier.
     * Every call ends the login with code 2 and VerifyShanyanErr.
     */
    private void reportQuickLoginError(long startTime, Throwable t, boolean load) {
        Map<String, Object> params = new HashMap<>();
        if (load) {
            params.put("url", "api/user/quick_login_v2/");
            params.put("duration", System.currentTimeMillis() - startTime);
            EventLogger.getInstance().logEvent(EMConstant.apiRequestEvent, EMConstant.WebLoadSource.fail.toString(), params);
        }
        EventLogger.getInstance().logEvent("gender_selection_from","shanyan");

        // The oauth path passes a plain Throwable, so it always gets the fixed reason text; only a
        // CodeThrowable from the request supplies its code.
        if (t instanceof CodeThrowable) {
            params.put("reason", ((CodeThrowable) t).code);
        } else {
            params.put("reason", "闪验登录错误");
        }
        EventLogger.getInstance().logEvent(EMConstant.loginFailEvent, load ? EMConstant.LoginMethod.shanyan_request.toString() : EMConstant.LoginMethod.shanyan.toString(), params);
        LoginManager2.getInstance().dispatchLoginResult(2, EMConstant.LoginFailEnum.VerifyShanyanErr);
    }

    /**
     * Returns the full display size including system bars. From API 17 getRealMetrics is called
     * directly. Below that it is looked up by reflection, and on failure the new DisplayMetrics
     * keeps its zero fields, giving 0 by 0.
     */
    public Point getScreenSize(Context context) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            metrics = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            final Display defaultDisplay = mWindowManager.getDefaultDisplay();
            metrics = new DisplayMetrics();
            try {
                Class<?> c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(defaultDisplay, metrics);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public void setCallback(LoginListener callback) {
        WeChatLoginManager wechatLogin = new WeChatLoginManager();
        wechatLogin.onLoginCancel();
        this.callback = callback;
    }

    public LoginManager2 setSource(String PageSource) {
        source = PageSource;
        return this;
    }

    public String getSource() {
        return source;
    }

    public boolean hasPhoneNumber(Context context) {
        String phone = UserInfoManager.getUserId(context);
        return !TextUtils.isEmpty(phone);
    }


    /**
     * 添加 登录状态变化回调 (多个)
     */
    public void addEventListener(LoginKey key) {
        if (eventListeners == null) {
            eventListeners = new CopyOnWriteArrayList<>();
        }
        // Duplicates judged by equals are skipped, so a key is notified once per dispatch.
        if (!eventListeners.contains(key)) {
            eventListeners.add(key);
        }
    }

    /**
     * 删除登录状态回调
     */
    public void removeEventListener(LoginKey key) {
        if (eventListeners != null && eventListeners.contains(key)) {
            eventListeners.remove(key);
        }
    }

    /**
     * 例如抽屉页面
     */
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }


    /**
     * @param code  5. 关闭抽屉页面
     */
    public void dispatchLoginResult(int code) {
        dispatchLoginResult(code, EMConstant.LoginFailEnum.Default);
    }

    /**
     * @param code  0. 登录成功
     *              1. 登出
     *              2. 登录失败
     *              3.抽屉 协议内容界面
     *              4.抽屉 隐私内容界面
     *              5. 关闭抽屉页面
     *              6. 取消登录
     */
    public void dispatchLoginResult(int code, EMConstant.LoginFailEnum failInfo) {
        // Each branch calls loginListener first, then the one-shot callback, then the keys. The
        // activity is released on 0, 2 and 6 but kept on logout, and codes outside 0 to 6 do
        // nothing.
        switch (code) {
            case 0:
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
                if (callback != null) {
                    callback.onLoginSuccess();
                    callback = null;
                }
                notifyListeners(code);
                activity = null;
                break;
            case 1:
                //清除用户数据
                UserInfoManager.clearUserInfo(AppManger.getInstance().getApp());
                if (loginListener != null) {
                    loginListener.onLogout();
                }
                if (callback != null) {
                    callback.onLogout();
                    callback = null;
                }
                notifyListeners(code);
                break;
            case 2:
                if (loginListener != null) {
                    loginListener.onLoginFail(failInfo);
                }
                if (callback != null) {
                    callback.onLoginFail(failInfo);
                    callback = null;
                }
                notifyListeners(code, failInfo);
                activity = null;
                break;
            case 3:
                if (loginListener != null) {
                    loginListener.onUserMent();
                }
                break;
            case 4:
                if (loginListener != null) {
                    loginListener.onUserPrivacy();
                }
                break;
            case 5:
                if (loginListener != null) {
                    loginListener.onCloseDrawers();
                }
                break;
            case 6:
                if (loginListener != null) {
                    loginListener.onLoginCancel();
                }
                if (callback != null) {
                    callback.onLoginCancel();
                    callback = null;
                }
                notifyListeners(code);
                activity = null;
                break;
        }
    }

    /**
     * Nothing happens if no callback is waiting, and loginListener and the keys are not told.
     */
    public void onOauthResult(String source, String openId) {
        if (callback != null) {
            callback.onOauth(source, openId);
            callback = null;
        }
    }

    private void notifyListeners(int code) {
        notifyListeners(code, EMConstant.LoginFailEnum.Default);
    }

    /**
     * Codes 3 to 5 have no case here, so keys only hear success, logout, failure and cancel.
     */
    private void notifyListeners(int code, EMConstant.LoginFailEnum failInfo) {
        if (eventListeners != null) {
            for (LoginKey key : eventListeners) {
                try {
                    switch (code) {
                        case 0:
                            key.onLoginSuccess();
                            break;
                        case 1:
                            key.onLogout();
                            break;
                        case 2:
                            key.onLoginFail(failInfo);
                            break;
                        case 6:
                            key.onLoginCancel();
                            break;
                    }
                } catch (Exception e) {
                    // 单个回调出错不影响其他回调
                }
            }
        }
    }

    public LoginListener getCallback() {
        return callback;
    }


    /**
     * Nulling the singleton discards toastEnabled and loginType with the old object, so the next
     * getInstance starts with toasts off and loginType 1.
     */
    public void reset() {
        loginListener = null;
        activity = null;
        if (eventListeners != null) {
            eventListeners.clear();
            eventListeners = null;
        }
        callback = null;
        source = null;
        instance = null;
    }

    public void clearActivity() {
        activity = null;
    }


}
