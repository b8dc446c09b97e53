/*
 * Declares the three Retrofit POST endpoints used by the growth service. Each sends one
 * form-encoded field named data and returns an RxJava observable of the wrapped, typed response.
 */
package com.lorvidor.lazymelon.user.growth.api;

import com.lorvidor.lazymelon.user.growth.response.ActivityState;
import com.lorvidor.lazymelon.user.growth.response.SignResult;
import com.lorvidor.lazymelon.user.growth.response.SignState;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GrowthApi {

	/**
	 * 获取当前活动状态
	 */
	@FormUrlEncoded
	@POST("api/growth_invite/v2/activity/state/")
	Observable<RealRsp<ActivityState>> fetchActivityState(@Field("data") String data);

	/**
	 * Answers with the sign state that decides whether a sign-in is triggered.
	 */
	@FormUrlEncoded
	@POST("api/growth_invite/v2/all/state/")
	Observable<RealRsp<SignState>> fetchAllState(@Field("data") String data);

	@FormUrlEncoded
	@POST("api/growth_invite/v2/sign/trigger/")
	Observable<RealRsp<SignResult>> triggerSign(@Field("data") String data);

}
