/*
 * Retrofit interface that asks for a user token. getToken posts userId, name and portraitUri as
 * form fields to /user/getToken/ on the host given in API_URL. It emits the parsed TokenRsp
 * through an RxJava Observable.
 */
package com.zalretor.android.lib.jarvis.api;

import com.zalretor.android.lib.jarvis.module.TokenRsp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RongApi {

    String API_URL = "https://api-cn.ronghub.com/";

    @FormUrlEncoded
    @POST("/user/getToken/")
    Observable<TokenRsp> getToken(@Field("userId") String userId,
                                  @Field("name") String name,
                                  @Field("portraitUri") String portrait);
}
