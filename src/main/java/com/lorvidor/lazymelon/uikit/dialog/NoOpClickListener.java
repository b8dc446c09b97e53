/*
 * AlertListener whose cancel and confirm callbacks both do nothing, for dialogs that need a
 * listener without click handling.
 */
package com.lorvidor.lazymelon.uikit.dialog;

import android.view.View;

public class NoOpClickListener implements AlertDialogHelper.AlertListener {
    @Override
    public void onCancelClick(View v, DialogFragment dialogFragment) {
    }

    @Override
    public void onConfirmClick(View v, DialogFragment dialogFragment) {
    }
}
