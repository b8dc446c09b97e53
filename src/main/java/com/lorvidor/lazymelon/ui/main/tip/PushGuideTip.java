/*
 * Startup pop step that asks the user to turn on notifications when they are off, limited by a
 * configured show count and a three-day gap. Both the count and the last-shown time are kept as
 * strings in encrypted prefs under SP_PUSH_GUIDE. When a guide is shown, showNext waits for the
 * dialog's dismissal; otherwise onShow calls it at once.
 */
package com.lorvidor.lazymelon.ui.main.tip;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.WorkManager;

import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.param.log.PushGuideEvent;
import com.lorvidor.lazymelon.uikit.startup.StartupPopBase;
import com.lorvidor.lazymelon.uikit.startup.StartupPopManager;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.utilView.PushGuideDialog;
import com.lorvidor.lazymelon.work.PushGuideWorker;
import com.zalretor.worker.request.AbsWorkRequest;

import java.util.concurrent.TimeUnit;

public class PushGuideTip extends StartupPopBase {
	private static final String SP_PUSH_GUIDE = "SP_PUSH_GUIDE";
	// number of times the push guide was shown
	private static final String P_S_T_C = "p_s_t_c";
	// time the push guide was last shown
	private static final String P_S_T_T = "p_s_t_t";

	/**
	 * Main-looper handler, so the dialog is created and shown on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onShow() {
		boolean shown = showPushGuide(StartupPopManager.getInstance().getContext(), new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showNext();
			}
		});
		if (!shown) {
			showNext();
		}
	}

	private boolean showPushGuide(final Context context, final DialogInterface.OnDismissListener dismissListener) {
		if (context == null) {
			return false;
		}

		final NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);

		String pushTipsCount = PrefsStore.getEncryptedString(context, SP_PUSH_GUIDE, P_S_T_C);
		int pTipCount = Integer.parseInt(pushTipsCount);
		int openTipsCount = ClientConfig.getOpenTipsCount(context);
		// An openTipsCount of -1 means there is no cap; with a cap of 2 and a stored count of 2,
		// the guide is not shown even while notifications are off.
		boolean shouldOpenShow = !managerCompat.areNotificationsEnabled() && (openTipsCount == -1 || pTipCount < openTipsCount);

		if (shouldOpenShow) {
			// show at most once every three days
			String oPushTime = PrefsStore.getEncryptedString(context, SP_PUSH_GUIDE, P_S_T_T);
			long lastPushTime = Long.valueOf(oPushTime);
			long gap = System.currentTimeMillis() - lastPushTime;
			long days = gap / (24 * 60 * 60 * 1000);
			// Example: 71 hours since the last show gives 2 after integer division, so the guide
			// is skipped.
			if (days < 3) {
				return false;
			}

			EventLogger.getInstance().logEvent(new PushGuideEvent(context));

			// Schedules a one-time PushGuideWorker under the work_push_guide tag that runs only
			// with a connected network.
			Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
			androidx.work.OneTimeWorkRequest workRequest =
					new AbsWorkRequest().createOneTimeRequest(PushGuideWorker.class, constraints, null, "work_push_guide",
							5L, TimeUnit.MINUTES);
			WorkManager.getInstance().enqueue(workRequest);

			handler.post(new Runnable() {
				@Override
				public void run() {
					PushGuideDialog pushGuideDialog = new PushGuideDialog(context);
					pushGuideDialog.setOnDismissListener(dismissListener);
					if (!isContextGone()) {
						pushGuideDialog.show();
					}
				}
			});

			// The time and count are written right away, before the posted dialog shows, so they
			// advance even if the screen is gone by then and the dialog is skipped.
			PrefsStore.putEncryptedString(context, SP_PUSH_GUIDE, P_S_T_T, String.valueOf(System.currentTimeMillis()));
			PrefsStore.putEncryptedString(context, SP_PUSH_GUIDE, P_S_T_C, String.valueOf(pTipCount + 1));
			return true;
		}
		return false;
	}
}
