package com.zalretor.android.lib.pip;

import android.content.Context;

import com.lorvidor.lazymelon.pip.api.ApiService;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;

import retrofit2.Call;

/**
 * The API client of the shared libraries: ApiService requests sent through Speedy's normal API.
 */
public final class Pip {
    private final ApiService apiReq;

    public Pip(Context context) {
        apiReq = Speedy.get().appendNormalApi(ApiService.class);
    }

    public ApiService getApiReq() {
        return apiReq;
    }

    public <T> void asyncR(Call<BaseRsp> request, RspCall<RealRsp<T>> rspCall) {
        Speedy.get().asyncR(request, rspCall);
    }

    public okhttp3.OkHttpClient getOkHttpClient() {
        return Speedy.get().getNormalOkHttpClient();
    }
}
