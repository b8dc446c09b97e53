package com.zalretor.mqtt.service.section;

import com.zalretor.android.foundation.speedy.okhttp.RealRsp;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MQTTReq {

    @FormUrlEncoded
    @POST("/api/mqtt/auth")
    Observable<RealRsp<Auth>> auth(@Field("data") String data);
}
