/*
 * Full-screen popup that slides a content view up from the bottom over a fading dim layer, and
 * plays the reverse before closing. A state field gates the flow: show() runs only from dismissed,
 * inflates the layout once, places the window and starts the enter animation, whose end marks it
 * shown. dismiss() runs only from shown and starts the exit animation, whose end closes the real
 * window and returns to dismissed. Subclasses supply the layout id and may hook onContentCreated
 * or tune the hide timing.
 */
package com.lorvidor.lazymelon.uikit.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v4.R;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvidor.lazymelon.uikit.density.DensityUtil;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;

public abstract class BasePopup extends PopupWindow implements View.OnClickListener {

  protected Activity activity;
  private boolean contentInitialized;
  private PopupWindow.OnDismissListener dismissListener;

  private View contentView;
  private View dimView;
  private String title;
  /**
   * Goes 0 to 1 in show(), 1 to 2 when the enter animation ends, 2 to 3 in dismiss(), and back to
   * 0 after the exit animation closes the window.
   */
  private int state = 0; // 0:dismissed; 1:showing; 2:showed; 3:dismissing;

  public BasePopup(Activity activity) {
    this.activity = activity;
    // The window's own dismiss listener is kept for handleDismiss. The public setter below only
    // stores the caller's listener, so it cannot replace this hook.
    super.setOnDismissListener(() -> this.handleDismiss());
  }

  private void handleDismiss() {
    if (null != dismissListener) {
      dismissListener.onDismiss();
    }
    // Dismissals that bypass dismiss(), such as Back on this focusable window, reach here with
    // state not 3 and still get the exit animation. When the exit animation itself closes the
    // window, state is still 3, so the animation is not started twice.
    if (state != 3) {
      hideAnimation();
    }
  }

  private void initView() {
    View content = createContentView();
    //noinspection ConstantConditions
    if (title != null) {
      TextView tvTitle = contentView.findViewById(R.id.title);
      tvTitle.setText(title);
    }
    dimView = content.findViewById(com.zalretor.android.jarvis.R.id.dim);
    dimView.setOnClickListener(v -> onDimClicked(v));
    contentView = content.findViewById(com.zalretor.android.jarvis.R.id.content);
    setContentView(content);
    // Unclipped, full-size and focusable so the dim layer covers the whole screen and the window
    // receives key events.
    setClippingEnabled(false);
    setWidth(WindowManager.LayoutParams.MATCH_PARENT);
    setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    setFocusable(true);
    onContentCreated(content);

  }

  private void onDimClicked(View view) {
    dismiss();
  }

  protected View createContentView() {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
        Activity.LAYOUT_INFLATER_SERVICE);
    //noinspection ConstantConditions
    return inflater.inflate(getLayoutId(), null);
  }

  @Override
  public void setOnDismissListener(OnDismissListener onDismissListener) {
    this.dismissListener = onDismissListener;
  }

  public void notifyDismiss() {
    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
  }

  public void show() {
    if (state != 0) {
      return;
    }
    if (!contentInitialized) {
      contentInitialized = true;
      initView();
    }
    state = 1;
    int delta = 0;
    // Raises the bottom anchor by the navigation bar height when one is present; for example, a
    // 48px bar gives a y offset of 48.
    if (StatusBarUtils.hasFullNavigationBar(activity)) {
      delta = StatusBarUtils.getNavigationBarHeight(activity);
    }
    showAtLocation((View) activity.findViewById(android.R.id.content),
        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, delta);
    showAnimation();
  }

  @Override
  public void dismiss() {
    // A dismiss during the enter animation (state 1) is ignored, so the popup stays open.
    if (state != 2) {
      return;
    }
    state = 3;
    hideAnimation();
  }


  private void showAnimation() {
    ObjectAnimator dimAlpha = ObjectAnimator.ofFloat(dimView, "alpha", 0, 1f);
    ObjectAnimator transTop = ObjectAnimator.ofFloat(contentView, "translationY",
        DensityUtil.dpToPx(activity, 206), 0);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.setDuration(200);
    animatorSet.playTogether(dimAlpha, transTop);
    animatorSet.addListener(new AnimatorListenerAdapter() {

      @Override
      public void onAnimationStart(Animator animation) {
        if (animatorSet == animation) {
          if (dimView != null) {
            dimView.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        state = 2;
      }

    });
    animatorSet.start();
  }

  protected void onContentCreated(View content) {

  }

  protected abstract int getLayoutId();

  @Override
  public void onClick(View v) {

  }

  protected long getHideDuration() {
    return 160;
  }

  protected long getHideDelay() {
    return 0;
  }

  protected void hideAnimation() {
    if (dimView == null || contentView == null) {
      return;
    }
    ObjectAnimator dimAlpha = ObjectAnimator.ofFloat(dimView, "alpha", 1f, 0);
    ObjectAnimator transTop = ObjectAnimator.ofFloat(contentView, "translationY", 0,
        DensityUtil.dpToPx(activity, 206));
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.setDuration(getHideDuration());
    animatorSet.setStartDelay(getHideDelay());
    animatorSet.playTogether(dimAlpha, transTop);
    animatorSet.addListener(new AnimatorListenerAdapter() {

      @Override
      public void onAnimationEnd(Animator animation) {
        if (animatorSet == animation) {
          if (dimView != null) {
            dimView.setVisibility(View.GONE);
          }
        }
        // Closes the real window, which fires handleDismiss while state is still 3; that is why
        // state is reset only afterwards.
        BasePopup.super.dismiss();
        state = 0;
      }

    });
    animatorSet.start();
  }

}
