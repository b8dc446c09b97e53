/*
 * Startup pop step that, at most once a day, asks the server for the latest version and shows an
 * update dialog when one applies. onShow checks the stored timestamp, checkLatestVersion sends the
 * async request, and showUpdateDialog filters the response before showing the dialog. Paths that
 * show nothing call showNext so the startup chain continues. The timestamp is saved only once a
 * dialog has been built, so a check that ends without a dialog is repeated on the next start.
 */
package com.lorvidor.lazymelon.ui.main.tip;

import android.content.DialogInterface;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.commonlib.StringFormatUtils;
import com.lorvidor.lazymelon.network.app.CheckLatestReq;
import com.lorvidor.lazymelon.network.app.CheckLatestRsp;
import com.lorvidor.lazymelon.param.AppData;
import com.lorvidor.lazymelon.param.log.UpdateEvent;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.startup.StartupPopBase;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.utilView.UpdateAppDialog;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;

public class AppUpdateTip extends StartupPopBase {
	private boolean forceUpdate;

	public AppUpdateTip(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	@Override
	public void onShow() {
		log("doShow");
		if (getContext() == null) {
			return;
		}

		// check for updates at most once a day
		long nowTime = System.currentTimeMillis();
		long lastTime = Long.valueOf(PrefsStore.getAppVersionChannel(getContext()));
		// Integer division floors the gap: 23 hours elapsed gives 0 days and skips the check,
		// while 25 hours gives 1 and checks.
		long days = (nowTime - lastTime) / (long) (24 * 60 * 60 * 1000);
		if (days < 1) {
			showNext();
			return;
		}

		checkLatestVersion();
	}

	private void checkLatestVersion() {
		Pip pip = MainApplication.getInstance().getPipClient();

		Gson gson = new Gson();
		String params = gson.toJson(new CheckLatestReq(
				MainApplication.getInstance().getChannelName(), null));
		pip.asyncRequest(pip.getApi()
		                    .checkLatest(params), new RspCall(CheckLatestRsp.class) {
			@Override
			public void onReturn(Object o) {
				handleResponse((RealRsp) o);
			}

			public void handleResponse(RealRsp<CheckLatestRsp> rsp) {
				// The reply arrives asynchronously and the screen may be gone by then; in that
				// case nothing runs, not even showNext.
				if (isContextGone()) {
					return;
				}
				if (rsp == null) {
					showNext();
				} else {
					showUpdateDialog(rsp.data);
				}
			}

			@Override
			public void onError(Throwable throwable) {
				showNext();
			}
		});
	}

	private void showUpdateDialog(CheckLatestRsp checkLatestRsp) {
		// No dialog for an empty reply, or when isAboveThreshold holds for the suggested version
		// against the installed version code.
		if (checkLatestRsp == null || StringFormatUtils.isAboveThreshold(
				getContext(), checkLatestRsp.getSuggestVersion(),
				AppData.getInstance(getContext())
				       .getvApp())) {
			showNext();
			return;
		}

		// this tip only handles updates whose force flag matches its own
		if (!(checkLatestRsp.isForceUpdate() && forceUpdate) && !(!checkLatestRsp
				.isForceUpdate() && !forceUpdate)) {
			showNext();
			return;
		}

		UpdateAppDialog updateAppDialog = new UpdateAppDialog(getContext(), checkLatestRsp, new
				UpdateAppDialog.UpdateCallback() {
			@Override
			public void onDismissed() {
				showNext();
			}
		});
		updateAppDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				EventLogger.getInstance()
				           .logEvent(new UpdateEvent(
						           EMConstant.UpdateEventSource.Cancel));
			}
		});
		// Forced updates cannot be dismissed by back press or an outside touch, so the cancel log
		// only fires for optional updates.
		if (checkLatestRsp.isForceUpdate()) {
			updateAppDialog.setCancelable(false);
			updateAppDialog.setCanceledOnTouchOutside(false);
		}
		if (!isContextGone()) {
			updateAppDialog.show();
		}

		PrefsStore.saveAppVersionChannel(getContext(), String.valueOf(System.currentTimeMillis()));

	}
}
