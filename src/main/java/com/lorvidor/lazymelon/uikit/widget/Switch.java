/*
 * SwitchCompat whose clicks can be vetoed by an optional ClickDelegate. While the delegate returns
 * true, performClick reports no click and the checked state stays unchanged.
 */
package com.lorvidor.lazymelon.uikit.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class Switch extends SwitchCompat {

  public Switch(Context context) {
    super(context);
  }

  public Switch(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private ClickDelegate clickDelegate;

  public void setClickDelegate(ClickDelegate delegate) {
    clickDelegate = delegate;
  }

  @Override
  public boolean performClick() {
    if (clickDelegate != null && clickDelegate.shouldIntercept()) {
      // intercept click event, don't process checked state change.
      return false;
    }

    return super.performClick();
  }

  /**
   * Asked on every click; with no delegate set, clicks behave as in SwitchCompat.
   */
  public interface ClickDelegate {
    boolean shouldIntercept();
  }
}
