/*
 * Retrofit interface that loads the player's stats as a Single from a full URL given on each call.
 */
package com.zalretor.android.jarvis.account.domain.usecase;

import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface AccountApi {
    @GET Single<PlayerInfo> fetchAccountGameInfo(@Url String url);
}
