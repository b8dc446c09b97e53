/*
 * Wraps the login endpoints: the constructor obtains one LoginApi implementation from Speedy,
 * callers build a Call through getApi(), then pass that Call with a callback to enqueue.
 */
package com.zalretor.login.api;

import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;

import retrofit2.Call;

public final class ApiClient {

    private LoginApi api;

    public ApiClient() {
        this.api = Speedy.get().appendNormalApi(LoginApi.class);
    }

    /**
     * Forwards to Speedy.asyncR; T only fixes the callback's payload type, while the call itself
     * stays typed to BaseRsp.
     */
    public <T> void enqueue(Call<BaseRsp> call, RspCall<RealRsp<T>> callback) {
        Speedy.get().asyncR(call, callback);
    }

    public LoginApi getApi() {
        return api;
    }
}
