/*
 * Runs the main login screen. showPhoneFragment swaps in a phone-login screen backed by its own
 * LoginPhoneUseCase. showWxLogin starts WeChat authorization through ShareManager, and loginByWx
 * then trades the returned code for a uid and fetches the game profile with it. Results and errors
 * reach the caller's observer through the inherited exec.
 */
package com.zalretor.android.jarvis.login.domain.usecase;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.api.BaseRsp;
import com.zalretor.android.jarvis.base.Record;
import com.zalretor.android.jarvis.login.LoginIndexPresenter;
import com.zalretor.android.jarvis.login.LoginPhoneFragment;
import com.zalretor.android.jarvis.login.LoginPhonePresenter;
import com.zalretor.android.jarvis.login.domain.model.GameUserInfo;
import com.zalretor.android.jarvis.login.domain.model.UidInfo;
import com.zalretor.android.jarvis.share.ShareManager;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

public final class LoginIndexUseCase extends LoginUseCase {

    /**
     * Used both for the fragment swap and by ShareManager to show its loading view.
     */
    private FragmentManager fragmentManager;
    private LoginApi api;

    /**
     * Stored only through the setter; showPhoneFragment uses its own parameter instead of this
     * field.
     */
    private LoginIndexPresenter.Callback callback;

    public LoginIndexPresenter.Callback getCallback() {
        return callback;
    }

    public void setCallback(LoginIndexPresenter.Callback callback) {
        this.callback = callback;
    }

    public LoginIndexUseCase(FragmentManager fm, LoginApi api) {
        this.fragmentManager = fm;
        this.api = api;
    }

    /**
     * Builds the fragment, use case and presenter fresh on every call, and passes the given
     * callback to the new phone use case.
     */
    public void showPhoneFragment(LoginIndexPresenter.Callback callback) {
        LoginPhoneFragment phoneFragment = new LoginPhoneFragment();
        LoginPhoneUseCase lpuc = new LoginPhoneUseCase(api);
        lpuc.setCallback(callback);
        new LoginPhonePresenter(phoneFragment, lpuc);
        // Adding to the back stack under "login" makes Back return to the index screen.
        // commitAllowingStateLoss lets the swap run even after state is saved, but the swap can
        // then be lost if the activity is restored.
        fragmentManager.beginTransaction().replace(R.id.login_layout_con, phoneFragment)
                .addToBackStack("login")
                .commitAllowingStateLoss();
    }

    public void showWxLogin(Observer listener) {
        // The loading view is shown before authorization starts.
        ShareManager.get().showLoading(fragmentManager);
        ShareManager.get().wxOnAuth("WECHAT", listener);
    }

    /**
     * The chain is login, check the reply, then fetch the game profile; obs receives either the
     * game-profile response or an error.
     */
    public void loginByWx(String code, DisposableObserver obs) {
        // Both onErrorReturn steps rethrow instead of returning a value, so every failure still
        // ends in onError, wrapped in a new Exception.
        exec(api.wxLogin(code)
                .onErrorReturn(new Function<Throwable, BaseRsp<Record<UidInfo>>>() {
                    @Override
                    public BaseRsp<Record<UidInfo>> apply(Throwable throwable) throws Exception {
                        throw new Exception(throwable);
                    }
                })
                .flatMap(new Function<BaseRsp<Record<UidInfo>>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<BaseRsp<Record<GameUserInfo>>> apply(BaseRsp<Record<UidInfo>> rsp) throws Exception {
                        // The null check runs before equals, so a reply with no code fails here
                        // instead of throwing a NullPointerException.
                        if (rsp.code != null &&
                                rsp.code.equals("A0000") &&
                                rsp.data != null &&
                                rsp.data.record != null) {
                            return api.fetchGameUserInfo(rsp.data.record.getUid());
                        }
                        // For code "B1" with msg "bad", this throws Exception("bad"); an empty msg
                        // falls back to the fixed message.
                        throw new Exception(!TextUtils.isEmpty(rsp.msg) ? rsp.msg : "登录失败！");
                    }
                })
                .onErrorReturn(new Function<Throwable, Object>() {
                    @Override
                    public Object apply(Throwable throwable) throws Exception {
                        // Wraps the failure once more, so getMessage becomes "java.lang.Exception:
                        // bad" and the original message has to be read from getCause.
                        throw new Exception(throwable);
                    }
                }), obs);
    }
}
