/*
 * Submits the sex, age group and nickname chosen after login and ends the login flow on success. A
 * requesting flag drops repeat calls until the pending request returns or fails; each accepted
 * call builds its own ApiClient and logs gender_confirm right after enqueueing. Success and the
 * U0011 error both finish through finishLogin.
 */
package com.zalretor.login.presenter;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.AppManger;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.LoginNextActivity;
import com.zalretor.login.api.ApiClient;
import com.zalretor.login.base.ChangeSexReq;
import com.zalretor.login.quicklogin.EventLogger;

import retrofit2.Call;

public class SexChangePresenter extends BasePresenter<LoginNextActivity> {

  private boolean requesting;

  public void changeSex(final int sex, int ageGroup, String nickName) {
    // Repeat taps while a request is pending return here without logging.
    if (requesting) {
      return;
    }
    ApiClient apiClient = new ApiClient();
    String data = new Gson()
            .toJson(new ChangeSexReq(AppManger.getInstance().getM().getUdid_(), sex, ageGroup, nickName));
    Call<BaseRsp> call = apiClient.getApi().updateUserSex(data);
    // Set before enqueue and cleared first in both callbacks, so any outcome re-enables
    // submission.
    requesting = true;
    apiClient.enqueue(call, new RspCall<RealRsp<Object>>(Object.class) {
      @Override
      public void onReturn(RealRsp<Object> realRsp) {
        handleResult(realRsp);
      }

      void handleResult(RealRsp<Object> rsp) {
        requesting = false;
        // Only A0000 counts as success; any other code shows a retry toast and keeps the screen
        // open.
        if ("A0000".equals(rsp.code)) {
          finishLogin(sex);
          if (null != mView) {
            mView.showToast(ClientConfig.getUserLoginSucc(mView));
          }
        } else {
          if (null != mView) {
            mView.showToast("修改失败，请重试");
          }
        }
      }

      @Override
      public void onError(Throwable throwable) {
        requesting = false;
        if (throwable instanceof CodeThrowable) {
          CodeThrowable codeThrowable = (CodeThrowable) throwable;
          // U0011 finishes login like success and shows the server message; 2000 shows a network
          // toast; anything else shows the throwable's message.
          if ("U0011".equals(codeThrowable.code)) {
            finishLogin(sex);
            if (null != mView) {
              mView.showToast(throwable.getMessage());
            }
            return;
          } else if ("2000".equals(codeThrowable.code)) {
            if (null != mView) {
              mView.showToast("网络异常，请检查网络");
            }
            return;
          }
        }
        if (null != mView) {
          mView.showToast(throwable.getMessage());
        }
      }
    });

    // Sex 1 logs male and every other value female, so 2 and 0 both log female.
    EventLogger.getInstance().logEvent("gender_confirm", sex == 1 ? "male" : "female");
  }

  private void finishLogin(int sex) {
    // Dispatched even when the view is gone; saving the sex and finishing the activity need mView.
    LoginManager2.getInstance().dispatchLoginResult(0);
    if (mView != null) {
      UserInfoManager.setSex(mView, sex);
      mView.finish();
    }
  }
}
