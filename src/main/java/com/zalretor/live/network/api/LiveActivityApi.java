package com.zalretor.live.network.api;

import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.live.network.entity.ActivityPopResp;
import com.zalretor.live.network.entity.ActivityReceiveResp;
import com.zalretor.live.network.entity.BannerResponse;
import com.zalretor.live.network.entity.BroadcastVoiceResp;
import com.zalretor.live.network.entity.LiveActivityGuideResp;
import com.zalretor.live.network.entity.LiveFloatingWindowResp;
import com.zalretor.live.network.entity.LotteryResp;
import com.zalretor.live.network.entity.RoomListResp;
import com.zalretor.live.network.entity.stream.IncomeResponse;

import io.reactivex.Observable;


import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Live hall and activity endpoints: the room list, banners, hongbao and lottery pop-ups, floating window,
 * guides and config. Each POST carries one "data" field holding the request as JSON.
 */
public interface LiveActivityApi {

    @FormUrlEncoded
    @POST("api/live/shows/top/")
    Observable<RealRsp<RoomListResp>> getTopShows(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/activity/banner/")
    Observable<RealRsp<BannerResponse>> getBanner(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/activity/pop/")
    Observable<RealRsp<ActivityPopResp>> getActivityPop(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/activity/pop/v2/")
    Observable<RealRsp<LotteryResp>> getActivityPopV2(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/activity/receive/")
    Observable<RealRsp<ActivityReceiveResp>> receiveActivity(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/activity/floating_window/")
    Observable<RealRsp<LiveFloatingWindowResp>> getFloatingWindow(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/activity/guide/")
    Observable<RealRsp<LiveActivityGuideResp>> getActivityGuide(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/config/")
    Observable<RealRsp<Object>> getLiveConfig(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/room/update/")
    Observable<RealRsp<Object>> updateRoom(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/room/income/")
    Observable<RealRsp<IncomeResponse>> getIncome(@Field("data") String data);
    @FormUrlEncoded
    @POST("api/live/voice/broadcast/")
    Observable<RealRsp<BroadcastVoiceResp>> broadcastVoice(@Field("data") String data);
    @FormUrlEncoded
    @POST("api/live/app_state/")
    Observable<RealRsp<Object>> updateAppState(@Field("data") String data);
}
