/*
 * Base for full-screen pop-ups built from a subclass layout that holds a mask view and an animated
 * content view. The constructor inflates the layout, sizes the animated view in dp, wraps
 * everything in a focusable PopupWindow and only then calls initViews. show centres the window
 * over an anchor and plays the optional show animations. dismissWithAnimation plays the dismiss
 * animation and closes the window when it ends, or closes at once when there is none. Outside taps
 * and the back key trigger it only when enabled through the setters.
 */
package com.lorvidor.lazymelon.utilView;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.zalretor.android.jarvis.R;

/**
 * 弹窗基类
 */
public abstract class BasePopup implements View.OnClickListener {

  protected Context context;
  private View contentView;
  private View.OnKeyListener keyListener;
  private boolean outsideClickEnabled = false;

  /**
   * outsideView is the mask id_popup_window_outside_view. animView is id_popup_window_anim_view,
   * which gets the constructor's size and the show and dismiss animations.
   */
  View outsideView;
  View animView;

  PopupWindow popupWindow;

  /**
   * Set on the first handled outside tap so that more taps during the dismiss animation do not
   * start it again. It is reset only when the window actually closes.
   */
  boolean outsideClickHandled = false;
  boolean keyDismissEnabled = false;
  PopupDismissListener popupDismissListener;

  /**
   * 布局id
   */
  protected abstract int getContentLayoutId();

  /**
   * 初始化界面
   */
  protected abstract void initViews();

  /**
   * 获得popup显示时的动画
   */
  protected abstract Animation getShowAnimation();

  /**
   * 获得popup消失时的动画
   */
  protected abstract Animation getDismissAnimation();

  /**
   * 获得遮罩显示时的动画
   */
  protected abstract Animation getOutsideShowAnimation();

  /**
   * 获得遮罩消失时的动画
   */
  protected abstract Animation getOutsideDismissAnimation();

  public BasePopup(Context context) {
    this(context, 0, 0);
  }

  /**
   * width and height are in dp and are converted with dpToPx. Zero or a negative value keeps the
   * size from the layout.
   */
  public BasePopup(Context context, int width, int height) {
    this.context = context;
    contentView = LayoutInflater.from(context).inflate(getContentLayoutId(), null);
    outsideView = findView(R.id.id_popup_window_outside_view);
    animView = findView(R.id.id_popup_window_anim_view);
    ViewGroup.LayoutParams params = animView.getLayoutParams();
    if (width > 0) {
      params.width = DensityUtil.dpToPx(context, width);
    }
    if (height > 0) {
      params.height = DensityUtil.dpToPx(context, height);
    }
    animView.setLayoutParams(params);

    outsideView.setClickable(true);
    outsideView.setOnClickListener(this);

    // animView is given this listener although onClick has no case for it, so taps on the content
    // are consumed and do not close the popup.
    animView.setOnClickListener(this);
    // The window fills the screen; animView sets the visible size and the mask covers the rest.
    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);

    initPopup();
    // initViews runs last, after popupWindow and the key listener exist, so subclasses may use
    // findView and the setters there.
    initViews();
  }

  private void initPopup() {
    // Focus is needed for the window to get the back key. Outside touch is off because the
    // full-screen mask handles outside taps itself. Animation style 0 turns off window animations,
    // so only the view animations play.
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(false);
    popupWindow.setAnimationStyle(0);

    contentView.setFocusable(false);
    contentView.setFocusableInTouchMode(false);
    keyListener = new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back is consumed only when keyDismissEnabled is set; otherwise returning false leaves
        // the event to default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
          if (keyDismissEnabled) {
            if (isContextAlive()) {
              dismissWithAnimation();
            }
            return true;
          }
        }
        return false;
      }
    };
    contentView.setOnKeyListener(keyListener);
  }

  /**
   * The listener is stored so that show can put it back after dismissWithAnimation installs its
   * no-op listener.
   */
  public void setOnKeyListener(View.OnKeyListener keyListener) {
    this.keyListener = keyListener;
    contentView.setOnKeyListener(keyListener);
  }

  protected <T extends View> T findView(int id) {
    return (T) contentView.findViewById(id);
  }

  public void setOutsideClickable(boolean clickable) {
    this.outsideClickEnabled = clickable;
  }

  public void setKeyDismissEnabled(boolean keyDismissEnabled) {
    this.keyDismissEnabled = keyDismissEnabled;
  }

  public boolean isShowing() {
    return popupWindow.isShowing();
  }

  public void setOnPopupDismissListener(PopupDismissListener dismissListener) {
    this.popupDismissListener = dismissListener;
  }

  public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
    popupWindow.setOnDismissListener(dismissListener);
  }

  /**
   * Returns early over a finishing Activity or when the popup is already showing, so a second call
   * cannot restart the show animations.
   */
  public void show(View attachView) {
    if (!isContextAlive()) {
      return;
    }
    if (isShowing()) {
      return;
    }
    outsideView.setVisibility(View.VISIBLE);
    // Reattaches the saved key listener that dismissWithAnimation replaced.
    contentView.setOnKeyListener(keyListener);
    popupWindow.showAtLocation(attachView, Gravity.CENTER, 0, 0);

    if (getShowAnimation() != null) {
      animView.startAnimation(getShowAnimation());
    }
    if (getOutsideShowAnimation() != null) {
      outsideView.startAnimation(getOutsideShowAnimation());
    }
  }

  private boolean isContextAlive() {
    if (context == null) {
      return false;
    }
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      return !activity.isFinishing();
    } else {
      return true;
    }
  }

  public void dismissWithAnimation() {
    if (!isContextAlive()) {
      return;
    }
    if (popupWindow != null && popupWindow.isShowing()) {
      Animation dismissAni = getDismissAnimation();
      if (dismissAni != null) {
        dismissAni.setAnimationListener(new BaseAnimationListener() {
          @Override
          public void onAnimationEnd(Animation animation) {
            // Posting to the main looper closes the window after the animation callback has
            // returned, not from inside it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                dismissPopup();
              }
            });
          }

          private void dismissPopup() {
            if (!isContextAlive()) {
              return;
            }
            popupWindow.dismiss();
            outsideClickHandled = false;
            if (popupDismissListener != null) {
              popupDismissListener.onPopupDismiss();
              outsideView.setVisibility(View.GONE);
            }
          }
        });
        animView.startAnimation(dismissAni);
      } else {
        // With no dismiss animation the window closes right away, while the mask's dismiss
        // animation may still be started below.
        dismiss();
      }
      Animation outsideAni = getOutsideDismissAnimation();
      if (outsideAni != null) {
        outsideView.startAnimation(outsideAni);
      }
    }
    // Replaces the current key listener, including one from setOnKeyListener, with one that
    // handles nothing. It is restored on the next show.
    contentView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
      }
    });
  }

  /**
   * Closes without animation, and only while showing and while the context is alive. Resetting
   * outsideClickHandled lets the next show accept an outside tap.
   */
  public void dismiss() {
    if (popupWindow != null && popupWindow.isShowing() && isContextAlive()) {
      popupWindow.dismiss();
      outsideClickHandled = false;
      if (popupDismissListener != null) {
        popupDismissListener.onPopupDismiss();
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.id_popup_window_outside_view:
        // Outside taps do nothing unless setOutsideClickable(true) was called, and after the first
        // one they do nothing until the window closes.
        if (outsideClickEnabled && !outsideClickHandled) {
          outsideClickHandled = true;
          if (isContextAlive()) {
            dismissWithAnimation();
          }
        }
        break;
    }
  }

  public interface PopupDismissListener {
    void onPopupDismiss();
  }

  private abstract class BaseAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

  }


}
