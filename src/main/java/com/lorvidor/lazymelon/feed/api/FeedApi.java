/*
 * Declares Retrofit endpoints. Each one POSTs a form-encoded body holding a single "data" field
 * and yields an RxJava Observable of the server's RealRsp wrapper around the typed payload.
 */
package com.lorvidor.lazymelon.feed.api;

import com.lorvidor.lazymelon.libs.feed.pojo.GetShareInfoRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.lorvidor.lazymelon.ui.feed.topic.TopicList;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 视频相关 API定义类
 */
public interface FeedApi {

    /**
     * Returns a TopicList; the path has no leading slash, so Retrofit resolves it against the base
     * URL.
     */
    @FormUrlEncoded
    @POST("api/video/vc/ranking/")
    Observable<RealRsp<TopicList>> getVideoRanking(@Field("data") String data);

    /**
     * Returns the videos for a feed category as an array.
     */
    @FormUrlEncoded
    @POST("api/video/get/feed/category/")
    Observable<RealRsp<VideoData[]>> getFeedCategoryVideos(@Field("data") String data);

    /**
     * Returns the share information as a GetShareInfoRsp.
     */
    @FormUrlEncoded
    @POST("api/wechat_share/get_share_infos/")
    Observable<RealRsp<GetShareInfoRsp>> getShareInfo(@Field("data") String data);
}
