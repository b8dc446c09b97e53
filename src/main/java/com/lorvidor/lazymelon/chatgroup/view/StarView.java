/*
 * A follow button with three states: unstar, starOther and allstar. changeStatus sets the label,
 * text colour and background for a state and records it as currentStatus. initStarStatus sets the
 * first state and a click handler that reports the state the button had before the click, so the
 * caller decides the next one and calls changeStatus. setDisable is a separate "me" look that the
 * next changeStatus call undoes.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.zalretor.android.jarvis.R;

public class StarView extends LinearLayout {
  /**
   * Status codes accepted by changeStatus and passed back through IStarClick.
   */
  public static final int unstar = 0;
  public static final int starOther = 1;
  public static final int allstar = 2;

  private View container;
  private View root;
  private TextView starStatus;
  private int currentStatus;
  private boolean isGrayStyle = false; //是否是灰色-置灰的风格 默认不是

  public StarView(Context context) {
    super(context);
    init(context);
  }

  public StarView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public StarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    root = LayoutInflater.from(context).inflate(R.layout.view_star_view, this);
    container = root.findViewById(R.id.star_container);
    starStatus = root.findViewById(R.id.tv_star_status);
  }

  /**
   * 设置字体大小,单位 : dp
   */
  public void  setCustomerTextSize(int sp){
    // The value is read as dp, not sp, despite the parameter's name.
    starStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
  }

  public void setText(String text) {
    starStatus.setText(text);
  }

  public void setBackground(int  resId){
    container.setBackground(getResources().getDrawable(resId));
  }


  /**
   * Takes effect only at the next changeStatus call; the current look is not redrawn.
   */
  public void setGrayStyle(boolean isGrayStyle) {
    this.isGrayStyle = isGrayStyle;
  }

  public void initStarStatus(int status, IStarClick starClick) {
    changeStatus(status);
    root.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Quick repeat taps are dropped, so a second tap cannot report the same old status twice.
        if(CommonHelper.isRapidClick()) {
          return;
        }
        if (starClick != null) {
          starClick.click(StarView.this, currentStatus);
        }
      }
    });
  }

  public void changeStatus(int status) {

    // Resetting both backgrounds first undoes setDisable and any earlier gray background before
    // the new state is drawn.
    container.setBackgroundResource(R.drawable.view_bg_star_selector);
    starStatus.setBackgroundResource(0);

    switch (status) {
      case unstar:
        starStatus.setText("+ 关注");
        starStatus.setTextColor(getResources().getColor(R.color.primary_text_color_with_bg));
        container.setSelected(false);
        break;
      case starOther:
        starStatus.setText("已关注");
        if (isGrayStyle) {
          starStatus.setTextColor(getResources().getColor(R.color.primary_text_color_normal));
          container.setBackgroundResource(R.drawable.view_bg_star_gray);
        } else {
          starStatus.setTextColor(getResources().getColor(R.color.primary_text_color_normal));
          container.setSelected(true);
        }
        break;
      case allstar:
        starStatus.setText("互关注");
        if (isGrayStyle) {
          starStatus.setTextColor(getResources().getColor(R.color.primary_text_color_normal));
          container.setBackgroundResource(R.drawable.view_bg_star_gray);
        } else {
          starStatus.setTextColor(getResources().getColor(R.color.primary_text_color_normal));
          container.setSelected(true);
        }
        break;
    }
    currentStatus = status;
  }

  public void setDisable() {
    // currentStatus is left as it was, so getCurrentStatus still returns the last state set by
    // changeStatus.
    container.setBackgroundResource(0);
    starStatus.setBackgroundResource(R.drawable.voice_bg_star_disable);
    starStatus.setText("我自己");
    starStatus.setTextColor(getResources().getColor(R.color.voice_color_bbbbbb));
  }

  public int getCurrentStatus() {
    return currentStatus;
  }

  @Override
  protected void onDetachedFromWindow() {
    // Clearing the listener drops the reference to the IStarClick callback; after the view is
    // attached again, clicks do nothing until initStarStatus is called again.
    if (root != null) {
      root.setOnClickListener(null);
    }
    super.onDetachedFromWindow();
  }

  public interface IStarClick {
    void click(StarView starView, int lastStatus);
  }
}
