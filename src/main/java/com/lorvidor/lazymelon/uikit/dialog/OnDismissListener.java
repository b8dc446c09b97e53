/*
 * Callback with one no-argument method, passed to LoadingDialogBuilder.
 */
package com.lorvidor.lazymelon.uikit.dialog;

public interface OnDismissListener {
  void onDismiss();
}
