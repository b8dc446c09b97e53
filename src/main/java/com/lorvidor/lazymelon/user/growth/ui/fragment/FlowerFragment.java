/*
 * Shows either a flower counter or a red-packet button, and keeps the counter current from three
 * sources: MQTT messages of type flower_week_num, the activity state fetched after login, and
 * FlowerStatusEvent posts over EventBus. MQTT callbacks are handed to a main-looper Handler, so
 * views are changed on the main thread. The login listener and EventBus subscription are added in
 * onCreate and the views and MQTT callback in onViewCreated; onDestroy releases them all. Counter
 * updates from messages and events go through updateFlowerNumber, which only lets the number grow,
 * apart from a reset to 0.
 */
package com.lorvidor.lazymelon.user.growth.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.EventReporter;
import com.lorvidor.lazymelon.network.user.FlowerRsp;
import com.lorvidor.lazymelon.route.ServiceLocator;
import com.lorvidor.lazymelon.user.growth.UserGrowthService;
import com.lorvidor.lazymelon.user.growth.event.FlowerStatusEvent;
import com.lorvidor.lazymelon.user.growth.response.ActivityState;
import com.lorvidor.lazymelon.user.growth.response.ActivityState.CampaignInfo;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.utilView.FlowerView;
import com.lorvidor.lazymelon.utilView.RedPacketAwardController;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.mqtt.MQTTManager;
import com.zalretor.mqtt.service.section.MQTTCallBack;
import com.zalretor.mqtt.service.section.UHMessage;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FlowerFragment extends Fragment {

	private FlowerView flowerView;
	private ImageView redPacketView;
	/**
	 * Set by a type-1 FlowerStatusEvent and handed to the red-packet dialog; null until such an
	 * event arrives.
	 */
	private CampaignInfo activityInfo;
	/**
	 * Timestamp of the newest flower_week_num message applied; it starts at 0, so any message with
	 * a non-negative ts passes the first check.
	 */
	private long lastTimestamp = 0;

	/**
	 * Bound to the main looper so that messages posted from the MQTT callback are processed on the
	 * main thread, where views may be changed.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final UHMessage message = (UHMessage) msg.obj;
			if (message == null) {
				return;
			}
			if (TextUtils.equals(message.getData_type(), "flower_week_num")) {
				// Ignore messages older than the last one handled
				if (message.getTs() < lastTimestamp) {
					return;
				}
				// Equal timestamps pass: with last 100, a new message at 100 is applied and one at
				// 99 is dropped.
				lastTimestamp = message.getTs();
				JsonElement json = message.getPlain_data();
				// lastTimestamp has already advanced, so a message with a missing or non-object
				// payload still causes older messages to be dropped.
				if (json != null && json.isJsonObject()) {
					FlowerRsp flowerRsp = new Gson().fromJson(json, FlowerRsp.class);
					updateFlowerNumber(flowerRsp.getFlower_number());
				}
			}
		}
	};

	/**
	 * Forwards each MQTT message registered under "backend" to handleMqttMessage.
	 */
	private MQTTCallBack mqttCallback = message -> {
		handleMqttMessage(message);
	};

	private void handleMqttMessage(UHMessage message) {
		// Message.obtain reuses a pooled Message; the UHMessage travels in obj and is cast back in
		// handleMessage.
		Message msg = Message.obtain();
		msg.obj = message;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Keyed "flower_fragment"; added in onCreate and removed in onDestroy.
	 */
	private LoginKey loginListener = new LoginKey("flower_fragment") {

		@Override
		@SuppressLint("CheckResult")
		public void onLoginSuccess() {
			super.onLoginSuccess();
			ServiceLocator.getService(UserGrowthService.class)
				.fetchActivityState()
				.subscribe(new Consumer<RealRsp<ActivityState>>() {
					@Override
					public void accept(RealRsp<ActivityState> rsp) throws Exception {
						handleActivityState(rsp);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable error) throws Exception {
						handleActivityError(error);
					}
				});
		}

		private void handleActivityState(RealRsp rsp) throws Exception {
			if (rsp != null && rsp.data != null) {
				// Only a positive state is used as a flower number, and it still passes through
				// updateFlowerNumber: state 5 with counter 3 shows 5, while state 0 changes
				// nothing.
				if (((ActivityState) rsp.data).getState() > 0) {
					updateFlowerNumber(((ActivityState) rsp.data).getState());
				}
			}
		}

		// Fetch errors are dropped, so the counter keeps its current value.
		private void handleActivityError(Throwable e) throws Exception {
		}

		@Override
		public void onLogout() {
			super.onLogout();
			// Sets 0 directly rather than through updateFlowerNumber, and relies on flowerView
			// having been assigned in onViewCreated.
			flowerView.setNumber(0);
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the views exist, so the handlers depend on flowerView and
		// redPacketView being assigned by the time callbacks arrive.
		LoginManager2.getInstance().addEventListener(loginListener);
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_flower, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		flowerView = view.findViewById(R.id.flower_view);
		redPacketView = view.findViewById(R.id.iv_red_packet);
		flowerView.setOnClickListener(this::onFlowerClick);
		redPacketView.setOnClickListener(this::onRedPacketClick);
		// The MQTT callback is registered only after the views are found, because its messages end
		// in updateFlowerNumber, which reads flowerView.
		MQTTManager.getInstance().registerMsgCallBack("backend", mqttCallback);
	}

	private void onFlowerClick(View v) {
		// Logged-out users are sent to login first, with the flowercounter source, and the invite
		// page opens only from the success callback.
		if (!UserInfoManager.isLogin(getActivity())) {
			LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.flowercounter.toString())
				.login(new LoginKey() {
					@Override
					public void onLoginSuccess() {
						openInvitePage();
					}
				});
		} else {
			openInvitePage();
		}
	}

	private void onRedPacketClick(View v) {
		// Posts type 0, which this fragment's own onFlowerStatus handles in its default case by
		// hiding both views, then opens the dialog with the stored activityInfo.
		EventBus.getDefault().post(new FlowerStatusEvent(0));
		new RedPacketAwardController(getActivity(), activityInfo).showDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming here and pausing in onPause are both limited to a visible counter on KITKAT or
		// later, so a hidden counter is left alone.
		if (flowerView.getVisibility() == View.VISIBLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			flowerView.resumeAnimation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (flowerView.getVisibility() == View.VISIBLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			flowerView.pauseAnimation();
		}
	}

	private void openInvitePage() {
		// The invite address carries the status bar height converted to dp, the app version code
		// and the user id.
		CampaignActivity.start(String.format("http://h5.app.example/flower_invite/?status_bar_height=%d&vapp=%d&uid=%s",
			DensityUtil.px2dp(getActivity(), DensityUtil.getStatusBarHeight(getActivity())),
			MainApplication.getInstance().getVersionCode(),
			UserInfoManager.getUserId(getActivity())), EMConstant.LoginPageSource.flowercounter);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFlowerStatus(FlowerStatusEvent event) {
		// ThreadMode.MAIN lets each case change views directly. Type 1 keeps the campaign and
		// shows the red packet, 2 shows the counter, updates it and reports, 3 only updates the
		// number.
		switch (event.getType()) {
			case 1:
				activityInfo = event.getActivityInfo();
				redPacketView.setVisibility(View.VISIBLE);
				flowerView.setVisibility(View.GONE);
				break;
			case 2:
				redPacketView.setVisibility(View.GONE);
				flowerView.setVisibility(View.VISIBLE);
				updateFlowerNumber(event.getValue());
				EventReporter.reportFlowerCounter();
				break;
			case 3:
				updateFlowerNumber(event.getValue());
				break;
			default:
				flowerView.setVisibility(View.GONE);
				redPacketView.setVisibility(View.GONE);
				break;
		}
	}

	private void updateFlowerNumber(int number) {
		// Accepts 0 as a reset or any value above the shown one: with 4 shown, 6 sets 6, 3 is
		// ignored and 0 sets 0.
		if (number == 0 || flowerView.getNumber() < number) {
			flowerView.setNumber(number);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registrations from onCreate and onViewCreated: the view is released, then the
		// MQTT callback, login listener and EventBus subscription are removed.
		flowerView.release();
		MQTTManager.getInstance().unregisterMsgCallBack("backend");
		LoginManager2.getInstance().removeEventListener(loginListener);
		EventBus.getDefault().unregister(this);
	}
}
