package com.zalretor.cloud.fetch;

import com.zalretor.android.foundation.speedy.okhttp.RealRsp;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The cloud settings fetch: the data field carries FetchBean as JSON; the answer's data is the map
 * of setting keys to values.
 */
public interface CloudApi {

  @FormUrlEncoded
  @POST("api/config/get/")
  Observable<RealRsp<Object>> fetchCloudData(@Field("data") String json);
}
