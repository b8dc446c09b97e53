/*
 * A bottom popup announcing how many group members sent flowers and how many flowers in total.
 * show fills in the count, the description and the users, and makes the view visible. The view
 * closes when its Lottie animation ends or when it is tapped anywhere. Each close cancels the
 * animation, hides the view with GONE, and tells the listener from the last show call, tagged
 * RECENT_FLOWER.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.lazymelon.chatgroup.ChatUserBean;
import com.lorvidor.lazymelon.chatgroup.OnBottomPopListener;
import com.lorvidor.lazymelon.chatgroup.view.groupbtoomview.GroupBottomViewManager;
import com.zalretor.android.jarvis.R;

import java.util.List;

public class RecentFlowerView extends LinearLayout {

  private final ViewGroup root;
  private LottieAnimationView lottie;
  private final TextView tvDes;
  private UserGroupLayout userGroupLayout;
  private final FlowerNumAddAnim tvFlowerNum;
  private OnBottomPopListener dismissListener;

  public RecentFlowerView(Context context) {
    this(context, null);
  }

  public RecentFlowerView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RecentFlowerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    root = (ViewGroup) inflate(context, R.layout.chat_group_recent_flower, this);

    lottie = root.findViewById(R.id.lav_xgroup_flower);
    tvFlowerNum = root.findViewById(R.id.tv_flower_num);
    tvDes = root.findViewById(R.id.tv_flower_description);
    userGroupLayout = root.findViewById(R.id.user_group);

    // A tap anywhere on the inflated content closes the view early, the same as the animation
    // ending.
    root.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  public void setFlowerNum(long num) {
    tvFlowerNum.addFlowerNum(num, true);
  }

  public void show(long flowerNum, List<ChatUserBean> users, OnBottomPopListener listener) {
    this.dismissListener = listener;
    this.setVisibility(VISIBLE);
    setFlowerNum(flowerNum);
    // users must not be null, because its size is read here.
    tvDes.setText("" + users.size() + "位群友给你送了" + flowerNum+"朵花");
    userGroupLayout.setData(users, 3);

    // Each show call replaces the previous listener. It closes the view when the animation ends.
    lottie.removeAllAnimatorListeners();
    lottie.addAnimatorListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        dismiss();
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
  }

  /**
   * Called from a tap, from the animation end and by outside callers. The listener is kept after
   * dismissal, so every call reports RECENT_FLOWER again.
   */
  public void dismiss() {
    lottie.cancelAnimation();
    this.setVisibility(GONE);
    if (dismissListener != null) {
      dismissListener.onBottomViewDismiss(GroupBottomViewManager.ViewType.RECENT_FLOWER);
    }
  }

}
