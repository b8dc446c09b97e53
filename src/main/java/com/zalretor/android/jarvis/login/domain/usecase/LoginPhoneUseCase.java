/*
 * Runs the phone-number login. getCaptcha asks the server to send a captcha to the number, and
 * loginByPhone submits the number with that captcha. On success it chains straight into fetching
 * the game profile by uid.
 */
package com.zalretor.android.jarvis.login.domain.usecase;

import android.text.TextUtils;

import com.zalretor.android.jarvis.api.BaseRsp;
import com.zalretor.android.jarvis.base.Record;
import com.zalretor.android.jarvis.login.LoginIndexPresenter;
import com.zalretor.android.jarvis.login.domain.model.GameUserInfo;
import com.zalretor.android.jarvis.login.domain.model.UidInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

public final class LoginPhoneUseCase extends LoginUseCase {
    private LoginApi api;
    private LoginIndexPresenter.Callback callback;

    public LoginIndexPresenter.Callback getCallback() {
        return callback;
    }

    public void setCallback(LoginIndexPresenter.Callback callback) {
        this.callback = callback;
    }

    public LoginPhoneUseCase(LoginApi api) {
        this.api = api;
    }

    public void getCaptcha(String phone, DisposableObserver obs) {
        Observable<BaseRsp> mobs = api.fetchCaptcha(phone);
        exec(mobs, obs);
    }

    /**
     * Unlike loginByWx, there is no onErrorReturn here, so network errors and the exception below
     * reach obs unwrapped.
     */
    public void loginByPhone(String phone, String captcha, DisposableObserver obs) {
        exec(api.loginByPhone(phone, captcha)
                .flatMap(new Function<BaseRsp<Record<UidInfo>>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<BaseRsp<Record<GameUserInfo>>> apply(BaseRsp<Record<UidInfo>> rsp) throws Exception {
                        // Calling equals on the constant handles a null code. Any other code, or a
                        // missing data or record, counts as failure.
                        if ("A0000".equals(rsp.code) &&
                                rsp.data != null &&
                                rsp.data.record != null) {
                            return api.fetchGameUserInfo(rsp.data.record.getUid());
                        }
                        // Uses the server's msg when present, otherwise a fixed fallback message.
                        throw new Exception(!TextUtils.isEmpty(rsp.msg) ? rsp.msg : "登录失败！");
                    }
                }), obs);
    }
}
