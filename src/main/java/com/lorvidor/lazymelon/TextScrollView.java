/*
 * Vertical scroller that takes every touch from its children and scrolls itself by the finger's
 * movement. onInterceptTouchEvent claims all events, onTouchEvent turns the Y change between
 * events into scrollBy calls, and canScroll decides whether the gesture is kept.
 */
package com.lorvidor.lazymelon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class TextScrollView extends ScrollView{

  /**
   * Y of the previous touch point, set on ACTION_DOWN and after each move.
   */
  private float lastY = 0;

  private float currentY = 0;

  public TextScrollView(Context context) {
    super(context);
  }

  public TextScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TextScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning true sends every touch to onTouchEvent here, so child views never receive touches.
    return true;
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_MOVE:
        currentY = ev.getY();
        // Example: the finger moves from y=100 to y=80, so scrollBy(0, 20) moves the content up 20
        // px, following the finger; super.onTouchEvent is never called, so there is no fling.
        scrollBy(0, (int)(lastY - currentY));
        lastY = currentY;
        break;
      case MotionEvent.ACTION_DOWN:
        lastY = ev.getY();
        break;
    }
    // Returning false on ACTION_DOWN means the rest of that gesture is not delivered here.
    return canScroll() ? true : false;
  }

  /**
   * 判断是否可以滚动
   */
  private boolean canScroll(){
    // Scrolling needs a first child taller than this view; with no child it returns false.
    View child = getChildAt(0);
    if (child != null) {
      int childHeight = child.getHeight();
      return (getHeight() < childHeight) ? true : false;
    }
    return false;
  }
}
