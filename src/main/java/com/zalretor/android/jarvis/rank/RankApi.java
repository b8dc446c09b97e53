/*
 * Declares the two Retrofit GET calls for the ranking screens; each returns an RxJava Observable,
 * and its arguments are sent as query parameters.
 */
package com.zalretor.android.jarvis.rank;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RankApi {
    /**
     * 获取排行榜数据
     */
    @GET("/api/voice_warrior/top_user")
    Observable<Rank> fetchRank(@Query("timetype") int timeType);

    /**
     * 获取成语笔纪数据
     */
    @GET("/api/voice_warrior/user_idioms")
    Observable<DragonNote> fetchDragonNote(@Query("token") String token, @Query("page_index") int
            page_index);
}
