/*
 * Declares the routable growth service contract, whose one call returns the user's activity state
 * as an RxJava observable of a wrapped response.
 */
package com.lorvidor.lazymelon.user.growth;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lorvidor.lazymelon.user.growth.response.ActivityState;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;

import io.reactivex.Observable;

public interface UserGrowthService extends IProvider {

	/**
	 * 获取用户当前活动状态
	 */
	Observable<RealRsp<ActivityState>> fetchActivityState();
}
