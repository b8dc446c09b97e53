/*
 * Single-method callback; onBackground takes no arguments and returns nothing.
 */
package com.lorvidor.lazymelon.uikit.dialog;

public interface OnBackgroundListener {
  void onBackground();
}
