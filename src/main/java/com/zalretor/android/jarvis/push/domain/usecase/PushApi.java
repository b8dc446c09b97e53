/*
 * Retrofit interface with one form-encoded POST that sends a platform name and a push token,
 * returning the untyped BaseRsp as an Observable.
 */
package com.zalretor.android.jarvis.push.domain.usecase;

import com.zalretor.android.jarvis.api.BaseRsp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PushApi {
    @FormUrlEncoded
    @POST("device/push/save/")
    Observable<BaseRsp> save_push_token(@Field("platform") String platform,
                                        @Field("push_token") String push_token);
}
