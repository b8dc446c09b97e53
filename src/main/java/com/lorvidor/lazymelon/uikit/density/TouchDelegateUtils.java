/*
 * Enlarges a view's tap area by given pixel margins through a TouchDelegate on its parent, which
 * must be a ViewGroup.
 */
package com.lorvidor.lazymelon.uikit.density;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

/**
 * touch delegate utils
 */

public abstract class TouchDelegateUtils {

  public static void expandTouchArea(final View view, final int left, final int top, final int right, final int bottom) {
    final ViewGroup parent = (ViewGroup) view.getParent();
    // Posting defers reading the hit rect until after layout. A parent holds one delegate, so a
    // later call replaces the earlier one.
    parent.post(new Runnable() {
      @Override
      public void run() {
        Rect bounds = new Rect();
        view.getHitRect(bounds);

        bounds.top -= top;
        bounds.left -= left;
        bounds.right += right;
        bounds.bottom += bottom;

        parent.setTouchDelegate(new TouchDelegate(bounds, view));
      }
    });
  }
}
