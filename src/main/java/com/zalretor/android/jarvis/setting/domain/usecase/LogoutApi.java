/*
 * Retrofit interface whose logout sends the uid as a form field in a POST to account/auth/logout/
 * and emits the parsed BaseRsp.
 */
package com.zalretor.android.jarvis.setting.domain.usecase;

import com.zalretor.android.jarvis.api.BaseRsp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LogoutApi {

    @FormUrlEncoded
    @POST("account/auth/logout/")
    Observable<BaseRsp> logout(@Field("uid") String uid);
}
