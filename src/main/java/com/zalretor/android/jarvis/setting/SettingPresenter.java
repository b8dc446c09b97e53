/*
 * Carries out the settings actions for a SettingView and binds itself to that view on
 * construction. refreshCache reports a fixed size. clearCache shows loading, waits two seconds,
 * then reports "0MB". logout posts the stored uid. On code A0000 it clears user info, shows a
 * toast and posts LogoutEvent, which the activity uses to finish. Each observer disposes itself on
 * error or complete.
 */
package com.zalretor.android.jarvis.setting;

import com.zalretor.android.jarvis.api.BaseRsp;
import com.zalretor.android.jarvis.login.UserManager;
import com.zalretor.android.jarvis.login.eventbus.LogoutEvent;
import com.zalretor.android.jarvis.setting.domain.usecase.LogoutApi;
import com.zalretor.android.jarvis.setting.domain.usecase.LogoutCase;
import com.zalretor.android.jarvis.setting.domain.usecase.OpenAgreementCase;
import com.zalretor.android.jarvis.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

final class SettingPresenter extends SettingContract.SettingPresenter {

    private SettingContract.SettingView settingView;
    private LogoutApi logoutApi;

    private LogoutCase logoutCase;
    private OpenAgreementCase openAgreementCase;

    SettingPresenter(LogoutApi logoutApi, SettingContract.SettingView settingView
            , LogoutCase logoutCase,
                     OpenAgreementCase openAgreementCase) {
        this.logoutApi = logoutApi;
        this.logoutCase = logoutCase;
        this.settingView = settingView;
        // Setting the view's presenter here means it is ready as soon as construction returns.
        this.settingView.setPresenter(this);

        this.openAgreementCase = openAgreementCase;
    }

    @Override
    void refreshCache() {
        // A constant, not a measured size.
        settingView.refreshCache("10MB");
    }

    @Override
    void openUserAgreement() {
        openAgreementCase.openAgreement();
    }

    @Override
    void clearCache() {
        settingView.loading(true);
        // delay runs on RxJava's computation scheduler by default, so observeOn moves the view
        // calls back to the UI thread. The loading dialog appears on tap, and about two seconds
        // later it hides and the text reads "0MB".
        Observable.just(1)
                .delay(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        settingView.loading(false);
                        settingView.refreshCache("0MB");
                    }

                    @Override
                    public void onError(Throwable e) {
                        dispose();
                        settingView.loading(false);
                    }

                    @Override
                    public void onComplete() {
                        dispose();
                    }
                });
    }

    @Override
    void logout() {
        settingView.loading(true);
        // The uid is the stored numeric uid turned into a string by LogoutCase.
        logoutApi.logout(logoutCase.getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<BaseRsp>() {
                    @Override
                    public void onNext(BaseRsp rsp) {
                        settingView.loading(false);
                        // Only the code A0000 counts as success. Any other code keeps the user
                        // data and shows the failure toast.
                        if (rsp.code.equals("A0000")) {
                            logoutCase.clearUserInfo();
                            ToastUtil.showNormalToast("退出成功！");
                            UserManager.get().clearGameUserInfo();
                            // Posted after the user data is cleared, so subscribers such as
                            // SettingActivity.onBack see the logged-out state.
                            EventBus.getDefault().post(new LogoutEvent());
                        } else {
                            ToastUtil.showNormalToast("退出失败！");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error hides the loading dialog but shows no toast.
                        dispose();
                        settingView.loading(false);
                    }

                    @Override
                    public void onComplete() {
                        dispose();
                    }
                });
    }
}
