/*
 * Lets an AppBarLayout stop its own fling as soon as a nested scroll starts. It does this by
 * putting its own OverScroller into the private mScroller field of the class two levels above this
 * one, using reflection. Only the constructor that takes attributes installs it. With the
 * no-argument constructor mScroller stays null and the abort step is skipped.
 */
package com.lorvidor.lazymelon.chatgroup.view.list_view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class AppBehavior extends AppBarLayout.Behavior {

  private OverScroller mScroller;

  public AppBehavior() {
    super();

  }

  public AppBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
    installParentScroller(context);

  }

  private void installParentScroller(final Context context) {

    // Guards against creating and injecting a second scroller.
    if (mScroller != null) {
      return;
    }
    mScroller = new OverScroller(context);
    try {
      // If the lookup or the set throws, the exception is swallowed, and the inherited behavior
      // keeps its own scroller.
      Class<?> supC = this.getClass().getSuperclass().getSuperclass();
      Field scrollerField = supC.getDeclaredField("mScroller");
      scrollerField.setAccessible(true);
      scrollerField.set(this, mScroller);
    } catch (Exception e) {
    }
  }

  @Override
  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
      View target, int dx, int dy, int[] consumed, int type) {

    if (mScroller != null) {
      // computeScrollOffset returns true while a fling is unfinished, so aborting here halts the
      // app bar before super handles the new scroll delta.
      boolean isAnimating = mScroller.computeScrollOffset();
      if (isAnimating) {
        mScroller.abortAnimation();
      }
    }
    super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
  }

  @Override
  public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
    ev.getActionMasked();
    return super.onTouchEvent(parent, child, ev)
        ;
  }
}
