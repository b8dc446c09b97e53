/*
 * Shows a post's flower count and icon and plays a Lottie flower animation. The animation state is
 * kept per post key in the adapter's FlowerController rather than in the item. setData rewrites
 * the count, then picks the icon or the animation from that stored state, so a recycled row
 * follows the post it now shows. When the animation ends or is cancelled, the icon turns gold and
 * the state returns to Idle; taps on the icon or the count go to a ListActionListener.
 */
package com.zalretor.square.ui.adapter.item;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.zalretor.android.jarvis.R;
import com.zalretor.square.callback.ListActionListener;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.ui.adapter.FlowerHost;
import com.zalretor.square.ui.adapter.controller.FlowerController;
import com.zalretor.square.ui.adapter.controller.FlowerController.FlowerState;
import com.zalretor.square.ui.adapter.holder.BaseSquareHolder;

/**
 * @desc : 送花view
 */

public class FlowerItem extends BaseSquareItem<BaseSquareHolder, ListBean> implements
    Animator.AnimatorListener, View.OnClickListener, Resettable {

  private ImageView flowerIcon;
  private TextView countText;
  private LottieAnimationView flowerAnimation;
  private ListActionListener clickListener;

  public FlowerItem(BaseSquareHolder squareHolder) {
    super(squareHolder);
  }

  public void bindViews(View view) {
    flowerIcon = view.findViewById(R.id.iv_square_flower);
    // The icon and the count share this item as their click handler, so both report the same like
    // click.
    flowerIcon.setOnClickListener(this);
    countText = view.findViewById(R.id.tv_square_flower_count);
    countText.setOnClickListener(this);
    countText.setVisibility(View.INVISIBLE);
    flowerAnimation = view.findViewById(R.id.flower_lottie);
    // Registering as listener lets animation end and cancel reset the icon and the stored state.
    flowerAnimation.addAnimatorListener(this);
  }

  @Override
  public void setData(ListBean data) {
    super.setData(data);
    // The count is written before the icon, because the Play state's animation overwrites the
    // count text.
    updateCount(data);
    updateIcon(data);
  }

  public void setOnSquareClickListener(ListActionListener listener) {
    this.clickListener = listener;
  }

  private void updateIcon(ListBean data) {
    FlowerState state = getFlowerState();
    // Idle shows gold when liked is 1 and red otherwise, Play starts the animation, and Playing
    // leaves the views as they are.
    if (state == FlowerState.Idle) {
      if (data.getLiked() == 1) {
        flowerIcon.setImageResource(R.drawable.square_list_flower_gold);
      } else {
        flowerIcon.setImageResource(R.drawable.square_list_flower_red);
      }
    } else if (state == FlowerState.Play) {
      playFlowerAnimation();
    } else if (state == FlowerState.Playing) {
    }
  }

  private void updateCount(ListBean data) {
    Context context = holder.context;
    // Zero flowers shows the give label in grey regular type; any other count, for example 12,
    // shows "12" in red bold.
    if (data.getDigg_num() == 0) {
      countText.setText(context.getString(R.string.square_flower_give));
      countText.setTextColor(context.getResources().getColor(R.color.square_color_999999));
      countText.setTypeface(Typeface.DEFAULT);
    } else {
      countText.setText(String.valueOf(data.getDigg_num()));
      countText.setTextColor(context.getResources().getColor(R.color.square_color_ff524e));
      countText.setTypeface(Typeface.DEFAULT_BOLD);
    }
  }

  @Override
  public void reset() {
  }

  public void playFlowerAnimation() {
    // Reads the count from the bound data, so setData must have run first.
    countText.setText(String.valueOf(getData().getDigg_num()));
    countText.setTextColor(holder.context.getResources().getColor(R.color.square_color_ff524e));
    countText.setTypeface(Typeface.DEFAULT_BOLD);
    flowerAnimation.setVisibility(View.VISIBLE);
    flowerAnimation.playAnimation();
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    flowerAnimation.setVisibility(View.GONE);
    flowerIcon.setImageResource(R.drawable.square_list_flower_gold);
    setFlowerState(FlowerState.Idle);
  }

  @Override
  public void onAnimationStart(Animator animator) {
  }

  @Override
  public void onAnimationCancel(Animator animator) {
    flowerAnimation.setVisibility(View.GONE);
    flowerIcon.setImageResource(R.drawable.square_list_flower_gold);
    setFlowerState(FlowerState.Idle);
  }

  @Override
  public void onAnimationRepeat(Animator animator) {
  }

  @Override
  public void onClick(View view) {
    // Taps rejected by CommonHelper.isRapidClick are dropped, and with no listener set a tap does
    // nothing.
    if (CommonHelper.isRapidClick()) {
      return;
    }
    if (clickListener != null) {
      clickListener.onLikeClick(holder.getItemPosition(), getData());
    }
  }

  private FlowerState getFlowerState() {
    // Keyed by the bean's unique key; this needs bound data and an adapter implementing
    // FlowerHost, or the cast fails.
    return getFlowerController().getState(getData().getUnique_key());
  }

  private void setFlowerState(FlowerState state) {
    getFlowerController().setState(getData().getUnique_key(), state);
  }

  private FlowerController getFlowerController() {
    return ((FlowerHost) holder.adapter).getFlowerController();
  }
}
