/*
 * Retrofit interface for the answer-card endpoints. Each call is a form-encoded POST whose single
 * "data" field carries the caller's string as is (fetchVideos passes a vcId straight in). Each
 * returns an RxJava Observable of a RealRsp wrapper holding a VideoData array, one
 * AnswerDetailResp, or a list of them.
 */
package com.zalretor.vc.network.api;

import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.vc.network.entity.AnswerDetailResp;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VcApi {
    /**
     * 获取答题卡视频详情
     */
    @FormUrlEncoded
    @POST("api/video/get/feed/vc/")
    Observable<RealRsp<VideoData[]>>fetchFeed(
            @Field("data")String json
    );

    /**
     * 答题卡作答详情
     */
    @FormUrlEncoded
    @POST("api/video/vc/answer/detail/")
    Observable<RealRsp<AnswerDetailResp>>fetchAnswerDetail(
            @Field("data")String json
    );

    /**
     * 答题卡答题
     */
    @FormUrlEncoded
    @POST("api/video/vc/answer/check/")
    Observable<RealRsp<AnswerDetailResp>>checkAnswer(
            @Field("data") String json
    );

    /**
     * 答题卡期刊作答列表
     */
    @FormUrlEncoded
    @POST("api/video/vc/answer/detail/list/")
    Observable<RealRsp<List<AnswerDetailResp>>>fetchAnswerDetailList(
            @Field("data") String json
    );
}
