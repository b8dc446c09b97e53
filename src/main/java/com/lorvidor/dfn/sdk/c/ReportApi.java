/*
 * Retrofit API for report calls: a form-encoded POST to a full URL given per call, carrying the
 * JSON text in one field named data.
 */
package com.lorvidor.dfn.sdk.c;

import com.zalretor.android.foundation.speedy.okhttp.RealRsp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ReportApi {

    /**
     * 上报展示点击
     */
    @FormUrlEncoded
    @POST
    Observable<RealRsp<Object>> postReport(@Url String url, @Field("data") String body);
}
