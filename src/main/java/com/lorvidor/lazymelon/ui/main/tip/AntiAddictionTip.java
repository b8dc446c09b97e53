/*
 * Startup pop step that shows the anti-addiction prompt only after user info is ready, which is
 * signalled by a ToggleEvent on the EventBus. Whichever comes second, onShow or the event, calls
 * showAntiAddictionIfReady. That method hands the prompt to the host's AntiAddictionManager and
 * advances the startup chain through showNext, either at once or when the prompt closes.
 */
package com.lorvidor.lazymelon.ui.main.tip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lorvidor.lazymelon.eventbus.ToggleEvent;
import com.lorvidor.lazymelon.teenage.AntiAddictionListener;
import com.lorvidor.lazymelon.teenage.AntiAddictionManager;
import com.lorvidor.lazymelon.ui.main.FeedHost;
import com.lorvidor.lazymelon.uikit.startup.StartupPopBase;

public class AntiAddictionTip extends StartupPopBase implements AntiAddictionListener {
	private boolean pendingShow;
	private boolean userInfoReady;

	public AntiAddictionTip() {
		registerEventBus();
	}

	@Override
	public void onShow() {
		log("show userInfoReady " + userInfoReady);
		if (userInfoReady) {
			showAntiAddictionIfReady();
		} else {
			pendingShow = true;
		}
	}

	@Override
	public void release() {
		super.release();
		unregisterEventBus();
	}

	/**
	 * Unregisters after the first attempt so that later ToggleEvents cannot show the prompt a
	 * second time.
	 */
	private void showAntiAddictionIfReady() {
		FeedHost host = (FeedHost) getContext();
		if (host == null) {
			return;
		}

		AntiAddictionManager antiAddictionManager = host.getTeenageManager();
		antiAddictionManager.setListener(this);
		if (!antiAddictionManager.showIfNeeded()) {
			showNext();
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onAntiAddictionClosed() {
		showNext();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAntiAddiction(ToggleEvent event) {
		log("onAntiAddiction hasPendingShow " + pendingShow);
		userInfoReady = true;
		if (pendingShow) {
			showAntiAddictionIfReady();
		}
	}

	@Override
	public void finished() {

	}

}
