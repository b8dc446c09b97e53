package com.zalretor.mqtt2.service.section;

import com.zalretor.android.foundation.speedy.okhttp.RealRsp;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Asks the server for the broker's address, the client's credentials and its topics. */
public interface MQTTReq {
    @FormUrlEncoded
    @POST("/mqtt/auth")
    Observable<RealRsp<Auth>> auth(@Field("data") String data);
}
