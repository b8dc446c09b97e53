/*
 * Drives the phone-binding screen: each action serializes a request with Gson, builds the Retrofit
 * call through ApiClient and enqueues it with a callback that updates the view, shows toasts and
 * logs events. setLoginData must run before loginByPhone, which reads the openid from weAuth.
 * Every view access is guarded by a null check on mView, since a response can arrive when no view
 * is attached. sendCode and loginByPhone show loading before enqueueing and hide it in either
 * outcome, while bindPhone leaves all handling to the caller's callback.
 */
package com.zalretor.login.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.DeviceData;
import com.zalretor.android.lib.core.base.param.WEAuthData;
import com.zalretor.android.lib.pip.req.login.phone.CodeReq;
import com.zalretor.android.lib.pip.req.login.phone.PhoneLoginReq;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.LoginNextActivity;
import com.zalretor.login.PhoneNumberBindActivity;
import com.zalretor.login.api.ApiClient;
import com.zalretor.login.base.PhoneBody;
import com.zalretor.login.quicklogin.EventLogger;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class PhoneBindPresenter extends BasePresenter<PhoneNumberBindActivity> {

  private ApiClient api;
  private LoginRsp loginRsp;
  private WEAuthData weAuth;

  public PhoneBindPresenter() {
    api = new ApiClient();
  }

  public void setLoginData(LoginRsp loginRsp, WEAuthData weAuth) {
    this.loginRsp = loginRsp;
    this.weAuth = weAuth;
  }

  /**
   * The body is just the phone number; no loading state or logging happens here.
   */
  public void bindPhone(String phone, RspCall<RealRsp<Object>> callback) {
    String body = new Gson().toJson(new PhoneBody(phone));
    Call<BaseRsp> call = api.getApi().validatePhone(body);
    api.enqueue(call, callback);
  }

  public void sendCode(String phone) {
    // The code request carries the device udid, the phone and the app's display name from
    // resources.
    String udid = DeviceData.getInstance(AppManger.getInstance().getApp()).getUdid();
    CodeReq codeReq = new CodeReq(
      udid, phone, AppManger.getInstance().getApp().getResources().getString(R.string.app_name)
    );
    String body = new Gson().toJson(codeReq);
    Call<BaseRsp> call = api.getApi().getCaptcha(body);
    RspCall<RealRsp<Object>> callback = new RspCall<RealRsp<Object>>(Object.class) {
      @Override public void onReturn(RealRsp<Object> realRsp) {
        handleResult(realRsp);
      }

      // Any response reaching onReturn counts as sent; its contents are not examined.
      void handleResult(RealRsp<Object> rsp) {
        if (mView != null) {
          mView.hideLoading();
          mView.onCodeSent();
        }
        showTip("验证码已发送", Toaster.durationShort);
      }

      @Override
      public void onError(Throwable throwable) {
        if (mView != null) {
          mView.hideLoading();
          mView.resetCodeButton();
        }
        showTip("获取验证码失败", Toaster.durationShort);
      }
    };
    if (mView != null) {
      mView.showLoading();
    }
    api.enqueue(call, callback);
  }

  public void loginByPhone(String phone, String code) {
    // Reads weAuth.openid, so setLoginData must have supplied a non-null WEAuthData first.
    PhoneLoginReq req = new PhoneLoginReq(AppManger.getInstance().getM().getUdid_(),
            phone, code, weAuth.openid);
    String body = new Gson().toJson(req);
    Call<BaseRsp> call = api.getApi().loginPhone(body);
    // Taken before enqueueing so the logged duration covers the round trip: a start at 1000 ms and
    // a handled response at 1350 ms log 350.
    long startTime = System.currentTimeMillis();
    RspCall<RealRsp<LoginRsp>> callback = new RspCall<RealRsp<LoginRsp>>(LoginRsp.class) {
      @Override public void onReturn(RealRsp<LoginRsp> realRsp) {
        handleLoginResult(realRsp);
      }

      void handleLoginResult(RealRsp<LoginRsp> rsp) {
        if (mView != null) {
          mView.hideLoading();
        }
        LoginRsp data = rsp.data;
        Map<String, Object> topicMap = new HashMap<>();
        // A non-null data payload is the only success test; a response without data takes the
        // failure branch even though onReturn fired.
        if (data != null) {
          String source = LoginManager2.getInstance().getSource();
          // A private_chat entry by a user whose role is 1 is logged as servant: source
          // private_chat with role 1 logs from=servant, while role 0 keeps private_chat.
          boolean isChat = TextUtils.equals(source,
                  EMConstant.LoginPageSource.private_chat.toString());
          boolean isServer = data.getUserRole() ==
                  1;
          if (isChat && isServer) {
            source = EMConstant.LoginPageSource.servant.toString();
          }
          topicMap.put("from",source);
          EventLogger.getInstance().logEvent(EMConstant.loginSuccessEvent,
              EMConstant.LoginMethod.Phone.toString(), topicMap);
          // Reset to Login after logging, so a later login reports the default source unless it is
          // set again.
          LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.Login.toString());
          boolean success = UserInfoManager.saveLoginInfo(AppManger.getInstance().getApp(), data);
          InputMethodManager imm =
                  (InputMethodManager) AppManger.getInstance().getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
          // When needUpdateUserInfo is 1, LoginNextActivity opens with the login data; otherwise a
          // success toast is shown.
          if (data.getNeedUpdateUserInfo() == 1) {
            LoginNextActivity.start(AppManger.getInstance().getApp(), data);
          } else {
            showTip(ClientConfig.getUserLoginSucc(AppManger.getInstance().getApp())
                ,Toaster.durationShort);
            if (success && mView != null) {
              mView.onLoginFail(0);
            }
          }
          // Fires for every non-null payload, whichever of the two paths above ran.
          if (mView != null) {
            mView.onBindSuccess();
          }
        } else {
          showCodeError(rsp.code);
          if (mView != null) {
            mView.refreshBindState(-1);
          }
          // The shared map is cleared before each reuse so one event's keys do not carry into the
          // next.
          topicMap.clear();
          topicMap.put("reason", "验证码错误");
          EventLogger.getInstance().logEvent(EMConstant.loginFailEvent,
              EMConstant.LoginMethod.Phone.toString(), topicMap);
          showTip(ClientConfig.getUserLoginFail(AppManger.getInstance().getApp())
              , Toaster.durationShort);
          LoginManager2.getInstance()
              .dispatchLoginResult(2, EMConstant.LoginFailEnum.VerifyCodeErr);
        }
        // Logged for both branches, with the URL and the milliseconds elapsed since startTime.
        topicMap.clear();
        topicMap.put("url", "api/user/login_phone/");
        topicMap.put("duration", System.currentTimeMillis() - startTime);
        EventLogger.getInstance()
            .logEvent(EMConstant.apiRequestEvent, EMConstant.WebLoadSource.success.toString(), topicMap);
        EventLogger.getInstance().logEvent("login_wechat_bind_phone_succ", "");
      }

      @Override public void onError(Throwable throwable) {
        // Only a CodeThrowable carries a server code to map to a toast; other failures just reset
        // the view.
        if (throwable instanceof CodeThrowable) {
          showCodeError(((CodeThrowable) throwable).code);
        }
        if (mView != null) {
          mView.hideLoading();
          mView.refreshBindState(-1);
        }
      }
    };
    if (mView != null) {
      mView.showLoading();
    }
    api.enqueue(call, callback);
  }

  /**
   * Maps two server codes to toasts, U0010 to the phone-already-registered message and U0004 to
   * the wrong-code message; any other code, or null, shows nothing.
   */
  private void showCodeError(String code) {
    if ("U0010".equals(code)) {
      showTip("手机已注册，请更换", Toaster.durationShort);
    } else if ("U0004".equals(code)) {
      showTip("验证码错误", Toaster.durationShort);
    }
  }


  private void showTip(String message, int duration) {
    Toaster.show(message,duration);
  }
}
