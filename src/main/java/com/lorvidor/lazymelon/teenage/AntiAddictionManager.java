package com.lorvidor.lazymelon.teenage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.zalretor.android.jarvis.R;

/**
 * The main screen's teenage-mode helper: offers the mode once a day while the config switch is on
 * and the mode is off, and tells the listener when the stored mode changed.
 */
public class AntiAddictionManager {
    private static final String SP_NAME = "TEENAGER";
    private static final String SP_LAST_SHOWN = "SP_TEENAGER_DIALOG_SHOWN";

    private Activity activity;
    private AntiAddictionListener listener;
    private AlertDialog dialog;
    private int status;

    public AntiAddictionManager(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        status = PrefsStore.getTeenagerStatus();
    }

    public void setListener(AntiAddictionListener listener) {
        this.listener = listener;
    }

    /**
     * @return true when the dialog is shown; the listener then hears of its closing.
     */
    public boolean showIfNeeded() {
        if (activity == null || ClientConfig.getAntiAddictionSwitch() != 1 || PrefsStore.getTeenagerStatus() == 1) {
            return false;
        }
        SharedPreferences prefs = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (DateUtils.isToday(prefs.getLong(SP_LAST_SHOWN, 0))) {
            return false;
        }
        prefs.edit().putLong(SP_LAST_SHOWN, System.currentTimeMillis()).apply();
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.anti_addiction_dialog_content)
                .setPositiveButton(R.string.anti_addiction_dialog_enter,
                        (d, which) -> AntiAddictionActivity.start(activity, "main"))
                .setNegativeButton(R.string.anti_addiction_dialog_know, null)
                .setOnDismissListener(d -> {
                    if (listener != null) {
                        listener.onModeUnchanged();
                    }
                })
                .show();
        return true;
    }

    /**
     * Compares the stored mode with the one last seen, and tells the listener when it changed.
     */
    public void checkState() {
        int current = PrefsStore.getTeenagerStatus();
        if (current != status) {
            status = current;
            if (listener != null) {
                listener.onModeChanged();
            }
        }
    }

    public void notifyUserActive() {
        checkState();
    }

    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        if (listener != null) {
            listener.finished();
        }
        listener = null;
        activity = null;
    }
}
