/*
 * Shows a full-screen popup holding a Lottie animation; the popup closes itself when the animation
 * ends or when its content is tapped. show inflates the given layout, finds the animation view by
 * id and sets its repeat count. It returns the PopupWindow so the caller can dismiss it earlier.
 */
package com.zalretor.live.widget.popup;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.airbnb.lottie.LottieAnimationView;

public class LottiePopup {

  PopupWindow popupWindow;
  LottieAnimationView animationView;
  private View contentView;

  public PopupWindow show(Activity activity, View baseView, int repeatCount,
      @LayoutRes int layoutId, @IdRes int animView) {
    contentView = LayoutInflater.from(activity).inflate(layoutId, null);
    animationView = contentView.findViewById(animView);
    // If the id is not in the layout, there is no automatic dismissal, and the popup closes only
    // on a tap or when the caller dismisses it.
    if (animationView != null) {
      animationView.setRepeatCount(repeatCount);
      animationView.addAnimatorListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
          // Dismissal is posted to the UI thread and checks isShowing, so a popup already closed
          // by a tap is not dismissed again.
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (popupWindow.isShowing()) {
                popupWindow.dismiss();
              }
            }
          });
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
      });
    }
    popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    // A transparent background, with clipping turned off so the window may extend past the screen
    // bounds.
    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    popupWindow.setClippingEnabled(false);

    contentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (popupWindow.isShowing()) {
          popupWindow.dismiss();
        }
      }
    });
    // A failure to show is only printed, and the popup that was never shown is still returned.
    try {
      popupWindow.showAtLocation(baseView, Gravity.NO_GRAVITY, 0, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return popupWindow;
  }

}
