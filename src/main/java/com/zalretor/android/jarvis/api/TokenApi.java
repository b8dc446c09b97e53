package com.zalretor.android.jarvis.api;

import com.zalretor.android.jarvis.module.TokenData;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The session token request of Speedy's token API, which TokenInterceptor leaves without a token:
 * the server issues this device's token.
 */
public interface TokenApi {
    @FormUrlEncoded
    @POST("token/request/")
    Observable<BaseRsp<TokenData>> requestToken(@Field("udid") String udid);
}
