/*
 * Declares the Retrofit endpoints for the gift list, sending a gift and the user level. Each is a
 * form-encoded POST whose single "data" field carries a JSON string, and each returns an RxJava
 * Observable of the reply wrapped in RealRsp.
 */
package com.zalretor.gift.network.api;

import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.gift.network.entity.GiftResp;
import com.zalretor.gift.network.entity.SendGiftResp;
import com.zalretor.live.network.entity.user.UserLeveResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GiftApi {

    /**
     * 获取礼物列表
     */
    @FormUrlEncoded
    @POST("api/live/opt/gifts/")
    Observable<RealRsp<GiftResp>> fetchGifts(@Field("data") String data);

    /**
     * 送礼物
     */
    @FormUrlEncoded
    @POST("api/live/money/send_gift/")
    Observable<RealRsp<SendGiftResp>> sendGift(@Field("data") String data);
    
    /**
     * 获取用户等级
     */
    @FormUrlEncoded
    @POST("api/live/user_level/")
    Observable<RealRsp<UserLeveResponse>> fetchUserLevel(@Field("data") String data);
}
