/*
 * Retrofit interface for the room service: matching, cancelling a match, fetching default chat
 * prompts and uploading a recording. Each call sends the token as a query parameter and returns an
 * RxJava Single, which yields one response or one error. Each path starts with a slash, so
 * Retrofit resolves it from the host root of the base URL the builder is given.
 */
package com.zalretor.android.lib.jarvis.api;

import io.reactivex.Single;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * In uploadAudio only the audio travels as a multipart part. The room id, round and step are sent
 * in the query string as strings.
 */
public interface RoomApi {

    /**
     * 匹配玩家
     *
     * @param token token
     * @return RoomResponse
     */
    @GET("/api/voice_warrior/match")
    Single<RoomResponse> match(@Query("token") String token);

    /**
     * 取消匹配
     *
     * @param token  token
     * @param roomId room id
     * @param uid    uid
     * @return RoomResponse
     */
    @GET("/api/voice_warrior/cancel_match")
    Single<RoomResponse> cancelMatch(@Query("token") String token, @Query("room_id") String roomId, @Query("uid") String uid);

    /**
     * 默认的大家说聊天提示
     *
     * @return ChatMsgResponse
     */
    @GET("/api/voice_warrior/default_msg")
    Single<ChatMsgResponse> defaultMsg(@Query("token") String token);

    /**
     * 提交录音
     *
     * @return UploadResponse
     */
    @Multipart
    @POST("/api/voice_warrior/room_answer")
    Single<UploadResponse> uploadAudio(@Query("token") String token,
                                       @Part MultipartBody.Part audio,
                                       @Query("room_id") String roomId,
                                       @Query("round") String round,
                                       @Query("step") String step);
}
