/*
 * Static factories that pre-fill AlertDialogHelper.AlertParams for common alert shapes, plus one
 * that starts an EmotionalDialog.EmotionalBuilder; callers still add a listener and show the
 * result.
 */
package com.lorvidor.lazymelon.uikit.dialog;

import android.view.View;

public class DialogHelper {

    public static AlertDialogHelper.AlertParams createAlert(
            String title, String content, String cancelText, String confirmText) {
        return new AlertDialogHelper.AlertParams()
                .setTitle(title)
                .setContent(content)
                .setCancelText(cancelText)
                .setConfirmText(confirmText);
    }

    /**
     * Hides the cancel button, which puts the alert into the single-button style of bindViews.
     */
    public static AlertDialogHelper.AlertParams createConfirmAlert(String title, String content, String confirmText) {
        return new AlertDialogHelper.AlertParams()
                .setTitle(title)
                .setContent(content)
                .setCancelVisibility(View.GONE)
                .setConfirmText(confirmText);
    }

    public static EmotionalDialog.EmotionalBuilder newOptions() {
        return new EmotionalDialog.EmotionalBuilder();
    }

    /**
     * Sets the same four fields as createAlert, with the cancel button left visible.
     */
    public static AlertDialogHelper.AlertParams createConfirmAlert(String title, String content, String cancelText, String confirmText) {
        return new AlertDialogHelper.AlertParams()
                .setTitle(title)
                .setContent(content)
                .setCancelText(cancelText)
                .setConfirmText(confirmText);
    }
}
