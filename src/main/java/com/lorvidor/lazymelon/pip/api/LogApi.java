/*
 * Posts a caller-built body to a full URL given per call, emitting the parsed LogRsp through an
 * RxJava Observable.
 */
package com.lorvidor.lazymelon.pip.api;

import com.lorvidor.lazymelon.param.LogRsp;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.POST;
import retrofit2.http.Body;
import retrofit2.http.Url;

@Deprecated
public interface LogApi {
  @POST
  Observable<LogRsp> postLog(@Url String url, @Body RequestBody requestBody);
}
