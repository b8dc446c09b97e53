/*
 * Presenter for the phone login screen. login reads the number and captcha from the view and sends
 * them through loginByPhone. Success is handled like the WeChat path: the user is stored, a
 * LoginEvent is posted, the optional callback runs, and the view closes. fetchcaptcha builds one
 * countdown observer and shares it between two steps. startCountTime disables the captcha label
 * and feeds it 60 one-second ticks. The captcha request can then dispose it early on failure.
 * Whether the countdown completes or is cut short, the label ends enabled and reset to its prompt.
 */
package com.zalretor.android.jarvis.login;

import android.support.annotation.NonNull;

import com.zalretor.android.jarvis.api.BaseRsp;
import com.zalretor.android.jarvis.base.Record;
import com.zalretor.android.jarvis.login.domain.model.GameUserInfo;
import com.zalretor.android.jarvis.login.domain.usecase.LoginPhoneUseCase;
import com.zalretor.android.jarvis.login.eventbus.LoginEvent;
import com.zalretor.android.jarvis.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public final class LoginPhonePresenter extends LoginContract.PhonePresenter {

    private final LoginContract.PhoneView loginPhoneView;
    private final LoginPhoneUseCase useCase;

    public LoginPhonePresenter(@NonNull LoginContract.PhoneView loginPhoneView, @NonNull LoginPhoneUseCase useCase) {
        this.loginPhoneView = loginPhoneView;
        this.useCase = useCase;
        this.loginPhoneView.setPresenter(this);
    }

    @Override
    void login() {

        // The fragment calls login only after both getters return non-null, so these re-reads
        // normally give the same valid values.
        String phone = loginPhoneView.getPhoneNumber();
        String captcha = loginPhoneView.getCaptcha();

        useCase.loginByPhone(phone, captcha, new DisposableObserver<BaseRsp<Record<GameUserInfo>>>() {
            @Override
            public void onNext(BaseRsp<Record<GameUserInfo>> rsp) {

                // The literal-first equals tolerates a null code, unlike the equals checks in
                // getCaptcha and LoginIndexPresenter.
                if (rsp != null && "A0000".equals(rsp.code) && rsp.data != null && rsp.data.record != null) {

                    UserManager.get().setGameUserInfo(rsp.data.record);
                    ToastUtil.showNormalToast("登录成功!");
                    EventBus.getDefault().post(new LoginEvent());

                    if (useCase.getCallback() != null) {
                        useCase.getCallback().onSucc();
                    }

                    loginPhoneView.closeSelf();
                } else {
                    ToastUtil.showNormalToast("登录失败!");
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // String concatenation turns a null message into the text "null", so a toast is
                // always shown.
                ToastUtil.showNormalToast(e.getMessage() + "");
                dispose();
            }

            @Override
            public void onComplete() {
                dispose();
            }
        });
    }

    @Override
    void fetchcaptcha() {

        // The countdown observer is created here so both the timer and the captcha request can
        // reach it.
        DisposableObserver<Integer> observer = new DisposableObserver<Integer>() {

            int index = 0;

            @Override
            public void onNext(Integer tick) {
                index = tick;
                // Each tick is the count of seconds elapsed, which the view converts to seconds
                // remaining.
                loginPhoneView.countTime(tick);
            }

            @Override
            public void onError(Throwable e) {
                dispose();
            }

            @Override
            public void onComplete() {
                // onComplete runs after the 60th tick, ending the countdown and re-enabling the
                // captcha label.
                dispose();

                loginPhoneView.enableCountTime(true);
                loginPhoneView.resetCountTime();
            }
        };

        // The countdown starts first so the label is disabled before the request goes out. A
        // failed request can then dispose the running countdown.
        startCountTime(observer);
        getCaptcha(observer);
    }

    @Override
    void getUserInfo() {

    }

    private void getCaptcha(DisposableObserver<Integer> countTimeObserver) {

        String phone = loginPhoneView.getPhoneNumber();
        useCase.getCaptcha(phone, new DisposableObserver<BaseRsp>() {
            @Override
            public void onNext(BaseRsp baseRsp) {

                if (!baseRsp.code.equals("A0000")) {
                    ToastUtil.showNormalToast("获取验证码失败！");

                    // After dispose, onComplete is never delivered, so the label is re-enabled and
                    // reset here by hand.
                    if (!countTimeObserver.isDisposed()) countTimeObserver.dispose();
                    loginPhoneView.enableCountTime(true);
                    loginPhoneView.resetCountTime();
                } else {
                    ToastUtil.showNormalToast("正在获取验证码");
                }
            }

            @Override
            public void onError(Throwable e) {
                // On a network or parse error the countdown is cancelled the same way as on a
                // non-"A0000" reply.
                dispose();
                ToastUtil.showNormalToast("获取验证码失败！");
                if (!countTimeObserver.isDisposed()) countTimeObserver.dispose();
                loginPhoneView.enableCountTime(true);
                loginPhoneView.resetCountTime();
            }

            @Override
            public void onComplete() {
                dispose();
            }
        });
    }

    private void startCountTime(DisposableObserver<Integer> observer) {

        loginPhoneView.enableCountTime(false);
        // range(1, 60) emits 1 through 60. Each item sleeps 1000 ms on an io thread, so ticks
        // arrive about one second apart, roughly 60 seconds in all. observeOn moves delivery to
        // the main thread for view updates.
        Observable.range(1, 60)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {

                        try {
                            // Blocking sleep inside map is what spaces the ticks. It runs on the
                            // io scheduler, not the UI thread.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return integer;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
