package com.lorvidor.lazymelon.uikit.dialog;

/**
 * The confirm/cancel alert under the name some callers use; its listener is the alert's listener.
 */
public class ConfirmDialog extends AlertDialogHelper {

    public interface OnButtonClickListener extends AlertDialogHelper.AlertListener {
    }
}
