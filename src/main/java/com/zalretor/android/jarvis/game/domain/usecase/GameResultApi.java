/*
 * Retrofit interface for the ranking request; @Url supplies the full address at call time, so @GET
 * has no path.
 */
package com.zalretor.android.jarvis.game.domain.usecase;

import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface GameResultApi {

    /**
     * 获取排名数据
     */
    @GET
    Observable<List<PlayerInfo>> fetchGameResult(@Url String api);
}
