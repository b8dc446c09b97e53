/*
 * Implements the growth service. On login success it queries the sign-in state, and if the server
 * reports 0 it triggers a sign-in. Every network call goes through GrowthApi, runs on the IO
 * scheduler and delivers on the main thread. Fetching state and signing both store the current
 * date in app preferences under "SP_SIGN"/"last_date". A sign-in response also posts a
 * SignResultEvent and a type-3 FlowerStatusEvent carrying the week's flower count over EventBus.
 * The login listener is registered in the constructor, so it hears logins from the moment the
 * instance exists.
 */
package com.lorvidor.lazymelon.user.growth;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.user.growth.api.GrowthApi;
import com.lorvidor.lazymelon.user.growth.event.FlowerStatusEvent;
import com.lorvidor.lazymelon.user.growth.event.SignResultEvent;
import com.lorvidor.lazymelon.user.growth.response.ActivityState;
import com.lorvidor.lazymelon.user.growth.response.SignResult;
import com.lorvidor.lazymelon.user.growth.response.SignState;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.util.DateUtil;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/service/user/growth")
public class UserGrowthServiceImpl implements UserGrowthService {

	private static final String TAG = "UserGrowthServiceImpl";

	/**
	 * The values returned by subscribe are not kept, hence the suppressed CheckResult lint.
	 */
	private LoginKey loginListener = new LoginKey() {

		@Override
		@SuppressLint("CheckResult")
		public void onLoginSuccess() {
			super.onLoginSuccess();
			fetchAllState().subscribe(new Consumer<RealRsp<SignState>>() {
				@Override
				public void accept(RealRsp<SignState> signState) throws Exception {
					handleSignState(signState);
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					handleSignError(throwable);
				}
			});
		}

		private void handleSignState(RealRsp rsp) throws Exception {
			// A sign state of 0 is taken as not yet signed and starts triggerSign; any other value
			// only reaches showToast.
			if (((SignState) rsp.data).getSignState() == 0) {
				// The result is ignored here because handleSignResult has already saved the date
				// and posted events inside the chain.
				triggerSign().subscribe(result -> { }, e -> handleSignError(e));
			} else {
				showToast("ALREADY sign");
			}
		}

		private void handleSignError(Throwable e) throws Exception {
			showToast("network error");
		}

	};

	public UserGrowthServiceImpl() {
		LoginManager2.getInstance().addEventListener(loginListener);
	}

	@Override
	public void init(Context context) {
	}

	@Override
	public Observable<RealRsp<ActivityState>> fetchActivityState() {
		// Sends the literal "{}" as the form field data; because of observeOn, subscribers receive
		// results on the main thread.
		return Speedy.get().appendObservalApi(GrowthApi.class)
			.fetchActivityState("{}")
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * get signState
	 */
	public Observable<RealRsp<SignState>> fetchAllState() {
		return Speedy.get().appendObservalApi(GrowthApi.class)
			.fetchAllState("{}")
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.flatMap(this::afterAllState);
	}

	private Observable<RealRsp<SignState>> afterAllState(RealRsp<SignState> realRsp) throws Exception {
		// Saves the date on every state response, whatever sign state the server reported.
		saveSignDate();
		return Observable.just(realRsp);
	}

	/**
	 * user active to sign
	 */
	public Observable<RealRsp<SignResult>> triggerSign() {
		return Speedy.get().appendObservalApi(GrowthApi.class)
			.triggerSign("{}")
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.flatMap(this::handleSignResult);
	}

	/**
	 * Saves the date, then posts SignResultEvent, then a type-3 FlowerStatusEvent with the week
	 * flower count, so a subscribed FlowerFragment can raise its counter; the response is passed
	 * on unchanged.
	 */
	private Observable<RealRsp<SignResult>> handleSignResult(RealRsp<SignResult> rsp) throws Exception {
		saveSignDate();
		EventBus.getDefault().post(new SignResultEvent(rsp.data));
		EventBus.getDefault().post(new FlowerStatusEvent(3, rsp.data.getWeekFlowerCount()));
		showToast("sign success " + rsp.data.getWeekFlowerCount());
		return Observable.just(rsp);
	}

	private void saveSignDate() {
		// Overwrites any earlier value with the date DateUtil formats for the current time.
		PrefsStore.putStringInApp(
			"SP_SIGN", "last_date", DateUtil.getDateStr(System.currentTimeMillis()));
	}

	private void showToast(String msg) {
		// Currently a no-op.
	}

}
