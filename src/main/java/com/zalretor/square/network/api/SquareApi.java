/*
 * Retrofit endpoint declarations for the square feature: posts, topics, comments, likes, follows,
 * reports and share info. Every call is a form-encoded POST whose single field "data" holds a JSON
 * string built by the caller. Each reply is parsed into a RealRsp wrapping the typed payload and
 * emitted through an RxJava Observable. Instances come from
 * Speedy.get().appendObservalApi(SquareApi.class), and callers pick threads with subscribeOn and
 * observeOn.
 */
package com.zalretor.square.network.api;

import com.lorvidor.lazymelon.libs.feed.pojo.GetShareInfoRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.square.network.entity.CommentResp;
import com.zalretor.square.network.entity.FollowResp;
import com.zalretor.square.network.entity.FollowStatusResp;
import com.zalretor.square.network.entity.LikeResp;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.network.entity.SquareListResp;
import com.zalretor.square.network.entity.TopicAttention;
import com.zalretor.square.network.entity.TopicDetail;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SquareApi {

    /**
     * TopicPresenter sends size, a zero-based page index and topic_id in the JSON here.
     */
    @POST("api/square/topic/post/list/")
    @FormUrlEncoded
    Observable<RealRsp<SquareListResp>> getTopicPosts(@Field("data") String params);

    /**
     * Paths are relative and used exactly as written: some end in a slash and some do not.
     */
    @POST("api/square/list/v2")
    @FormUrlEncoded
    Observable<RealRsp<SquareListResp>> getSquareList(@Field("data") String params);

    @POST("api/square/topic/detail/")
    @FormUrlEncoded
    Observable<RealRsp<TopicDetail>> getTopicDetail(@Field("data") String params);

    @POST("api/square/topic/follow_topic/")
    @FormUrlEncoded
    Observable<RealRsp<TopicAttention>> followTopicRequest(@Field("data") String params);

    @POST("api/square/detail/")
    @FormUrlEncoded
    Observable<RealRsp<ListBean>> getSquareDetail(@Field("data") String params);

    @POST("api/wechat_share/get_share_infos/")
    @FormUrlEncoded
    Observable<RealRsp<GetShareInfoRsp>> getShareInfo(@Field("data") String params);

    /**
     * The reply is the single created comment, not a CommentResp list.
     */
    @POST("api/square/comment/text/add/")
    @FormUrlEncoded
    Observable<RealRsp<CommentResp.CommentBean>> addComment(@Field("data") String params);

    @POST("api/user/follow/")
    @FormUrlEncoded
    Observable<RealRsp<FollowResp>> followUser(@Field("data") String params);

    @POST("api/user/follow_status/")
    @FormUrlEncoded
    Observable<RealRsp<FollowStatusResp>> getFollowStatus(@Field("data") String params);

    @POST("api/square/like_or_disgust")
    @FormUrlEncoded
    Observable<RealRsp<LikeResp>> likeOrDislike(@Field("data") String params);

    /**
     * The payload is a bare array rather than a wrapper object.
     */
    @POST("api/feedback/get/report/category/")
    @FormUrlEncoded
    Observable<RealRsp<ReportItemData[]>> getReportCategories(@Field("data") String params);

    /**
     * The payload is parsed as a plain Object, so only the RealRsp wrapper carries typed fields.
     */
    @POST("api/square/del/")
    @FormUrlEncoded
    Observable<RealRsp<Object>> deleteSquare(@Field("data") String params);

    @POST("api/square/comment/del/")
    @FormUrlEncoded
    Observable<RealRsp<Object>> deleteComment(@Field("data") String params);

    @POST("api/square/post/")
    @FormUrlEncoded
    Observable<RealRsp<ListBean>> postSquare(@Field("data") String params);

    @POST("api/square/comment/list/")
    @FormUrlEncoded
    Observable<RealRsp<CommentResp>> getCommentList(@Field("data") String params);
}
