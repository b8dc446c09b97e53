/*
 * Retrofit endpoints for the emoji tab list and one tab's emoji page; each is a form-encoded POST
 * with a single "data" field, returned as an RxJava stream of the wrapped response.
 */
package com.zalretor.emoji.data;

import com.zalretor.android.foundation.speedy.okhttp.RealRsp;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface EmojiApi {
    @FormUrlEncoded
    @POST("api/chatroom/get_emoji_tab/")
    Observable<RealRsp<List<EmojiTab>>> getEmojiTab(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/chatroom/get_emoji_detail/")
    Observable<RealRsp<EmojiData>> getEmojiDetail(@Field("data") String data);
}
