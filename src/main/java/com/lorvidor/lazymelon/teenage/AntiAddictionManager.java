package com.lorvidor.lazymelon.teenage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.zalretor.android.jarvis.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's teenage-mode helper: offers the mode once a day while the config switch is on
 * and the mode is off, and tells the listeners when the stored mode changed. Both the main screen
 * and its start-up tip set a listener, so each one set is kept.
 */
public class AntiAddictionManager {
    private static final String SP_NAME = "TEENAGER";
    private static final String SP_LAST_SHOWN = "SP_TEENAGER_DIALOG_SHOWN";

    private Activity activity;
    private final List<AntiAddictionListener> listeners = new ArrayList<>();
    private AlertDialog dialog;
    private int status;

    public AntiAddictionManager(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        status = PrefsStore.getTeenagerStatus();
    }

    public void setListener(AntiAddictionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * @return true when the dialog is shown; the listeners then hear of its closing.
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
                    for (AntiAddictionListener listener : new ArrayList<>(listeners)) {
                        listener.onModeUnchanged();
                    }
                })
                .show();
        return true;
    }

    /**
     * Compares the stored mode with the one last seen, and tells the listeners when it changed.
     */
    public void checkState() {
        int current = PrefsStore.getTeenagerStatus();
        if (current != status) {
            status = current;
            for (AntiAddictionListener listener : new ArrayList<>(listeners)) {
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
        for (AntiAddictionListener listener : listeners) {
            listener.finished();
        }
        listeners.clear();
        activity = null;
    }
}
