package com.zalretor.live.network.api;

import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.live.network.entity.AudienceInfoResponse;
import com.zalretor.live.network.entity.LiveResultResponse;
import com.zalretor.live.network.entity.RoomAudienceResponse;
import com.zalretor.live.network.entity.RoomInfoResponse;
import com.zalretor.live.network.entity.RoomLeaveResponse;
import com.zalretor.live.network.entity.audio.DanmuAudioResponse;
import com.zalretor.live.network.entity.audio.UploadAudioResponse;
import com.zalretor.live.network.entity.score.RoomRankResponse;
import com.zalretor.live.network.entity.score.RoomScoreResponse;
import com.zalretor.live.network.entity.stream.BanSpeakResponse;
import com.zalretor.live.network.entity.stream.KickResponse;
import com.zalretor.live.network.entity.stream.PrestartResponse;
import com.zalretor.live.network.entity.stream.RoomStopResponse;
import com.zalretor.live.network.entity.stream.StartPushResponse;
import com.zalretor.live.network.entity.user.UserLeveResponse;

import java.util.List;

import io.reactivex.Observable;


import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Multipart;
import retrofit2.http.Part;
import retrofit2.http.Query;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Live room endpoints: room info, join/leave, audience, follow, rank, score, voice danmu. Each POST carries
 * one "data" field holding the request as JSON.
 */
public interface RoomApi {

    @FormUrlEncoded
    @POST("api/live/room/info/")
    Observable<RealRsp<RoomInfoResponse>> getRoomInfo(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/room/join/")
    Observable<RealRsp<RoomLeaveResponse>> joinRoom(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/room/leave/")
    Observable<RealRsp<RoomLeaveResponse>> leaveRoom(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/room/top_audience/")
    Observable<RealRsp<RoomAudienceResponse>> getTopAudience(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/room/audience/")
    Observable<RealRsp<RoomAudienceResponse>> getAudienceList(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/room/audience/info/")
    Observable<RealRsp<AudienceInfoResponse>> getAudienceInfo(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/user/follow/")
    Observable<RealRsp<Object>> followUser(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/room/ban_speak/")
    Observable<RealRsp<BanSpeakResponse>> banSpeak(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/room/kick/")
    Observable<RealRsp<KickResponse>> kickUser(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/report/categories/")
    Observable<RealRsp<ReportItemData[]>> getReportCategories(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/room/rank/")
    Observable<RealRsp<RoomRankResponse>> getRoomRank(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/room/score/")
    Observable<RealRsp<RoomScoreResponse>> getRoomScore(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/danmu/voice/")
    Observable<RealRsp<DanmuAudioResponse>> getDanmuVoice(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/room/prestart/")
    Observable<RealRsp<PrestartResponse>> preStartRoom(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/room/start/")
    Observable<RealRsp<StartPushResponse>> startPush(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/room/stop/")
    Observable<RealRsp<RoomStopResponse>> stopRoom(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/danmu/")
    Observable<RealRsp<UserLeveResponse>> sendDanmu(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/user/level/")

    Observable<RealRsp<UserLeveResponse>> getUserLevel(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/room/result/")
    Observable<RealRsp<LiveResultResponse>> getLiveResult(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/user/action/")
    Observable<RealRsp<Object>> reportUserAction(@Field("data") String data);

    @Multipart
    @POST("api/live/audio/upload/")
    Observable<RealRsp<UploadAudioResponse>> uploadAudio(@Query("token") String token,
            @Part("ticket") RequestBody ticket, @Part List<MultipartBody.Part> files,
            @Part("type") RequestBody type);
}
