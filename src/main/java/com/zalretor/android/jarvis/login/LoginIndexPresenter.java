/*
 * Presenter for the login choice screen. Phone login just asks the use case to show the phone
 * fragment, passing along the use case's success callback. WeChat login runs in two stages.
 * showWxLogin delivers a WeChat auth response, and a non-empty code with errCode 0 is sent to the
 * server through loginByWx. When the server replies "A0000" with a user record, the user is stored
 * in UserManager. A LoginEvent is posted on the default EventBus, the optional callback runs, and
 * the view closes. Every other outcome shows a failure toast.
 */
package com.zalretor.android.jarvis.login;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zalretor.android.jarvis.api.BaseRsp;
import com.zalretor.android.jarvis.base.Record;
import com.zalretor.android.jarvis.login.domain.model.GameUserInfo;
import com.zalretor.android.jarvis.login.domain.usecase.LoginIndexUseCase;
import com.zalretor.android.jarvis.login.eventbus.LoginEvent;
import com.zalretor.android.jarvis.share.ShareManager;
import com.zalretor.android.jarvis.utils.ToastUtil;

import io.reactivex.observers.DisposableObserver;

import org.greenrobot.eventbus.EventBus;

public final class LoginIndexPresenter extends LoginContract.IndexPresenter {

    // View
    private final LoginContract.IndexView indexView;
    // case
    private final LoginIndexUseCase useCase;

    public LoginIndexPresenter(@NonNull LoginContract.IndexView indexView, @NonNull LoginIndexUseCase useCase) {
        this.indexView = indexView;
        this.useCase = useCase;
        // The presenter registers itself with its view, so building it is enough to connect the
        // two.
        this.indexView.setPresenter(this);
    }

    @Override
    void wxChatLogin() {

        useCase.showWxLogin(new DisposableObserver<SendAuth.Resp>() {
            @Override
            public void onNext(SendAuth.Resp resp) {

                // WeChat uses errCode 0 for success. An empty code also counts as failure, since
                // there would be nothing to send to the server.
                if (resp.errCode == 0 && !TextUtils.isEmpty(resp.code)) {
                    wxLoginReq(resp.code);
                } else {
                    // The loading indicator from ShareManager is dismissed only on this branch. On
                    // success it stays up while the server request runs.
                    ShareManager.get().dismissLoading();
                    ToastUtil.showNormalToast("登录失败!");
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ToastUtil.showNormalToast("登录失败!");
                // Disposing on error or completion releases the observer's subscription, since
                // each observer here serves a single request.
                dispose();
            }

            @Override
            public void onComplete() {
                dispose();
            }
        });
    }

    @Override
    void phoneLogin() {
        // The same callback object is handed to the phone flow, so either login path can report
        // success through it.
        useCase.showPhoneFragment(useCase.getCallback());
    }

    private void wxLoginReq(String authCode) {

        useCase.loginByWx(authCode, new DisposableObserver<BaseRsp<Record<GameUserInfo>>>() {
            @Override
            public void onNext(BaseRsp<Record<GameUserInfo>> rsp) {

                // "A0000" is the success code. The record must also be present because it is
                // stored as the logged-in user.
                if (rsp != null && rsp.code.equals("A0000") && rsp.data != null && rsp.data.record != null) {
                    // setGameUserInfo also persists the record to SharedPreferences, so the login
                    // survives a restart once UserManager.init runs.
                    UserManager.get().setGameUserInfo(rsp.data.record);
                    ToastUtil.showNormalToast("登录成功!");
                    // The LoginEvent broadcast lets other subscribers refresh for the new user. It
                    // is sent before the optional callback and before the view closes.
                    EventBus.getDefault().post(new LoginEvent());

                    if (useCase.getCallback() != null) {
                        useCase.getCallback().onSucc();
                    }

                    indexView.closeSelf();
                } else {
                    ToastUtil.showNormalToast("登录失败!");
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ToastUtil.showNormalToast("登录失败!");
                dispose();
            }

            @Override
            public void onComplete() {
                dispose();
            }
        });
    }

    /**
     * The callback is optional: both presenters null-check it before calling onSucc.
     */
    public interface Callback {

        // 登录成功.
        void onSucc();
    }
}
