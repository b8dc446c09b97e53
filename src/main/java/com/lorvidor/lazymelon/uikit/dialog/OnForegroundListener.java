/*
 * Single-method callback; onForeground takes no arguments and returns nothing.
 */
package com.lorvidor.lazymelon.uikit.dialog;

public interface OnForegroundListener {
  void onForeground();
}
