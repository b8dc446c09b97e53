/*
 * Builds a two-state switch from an inflated layout that holds a track background and a thumb;
 * clicking either one slides the thumb and flips the state. The click listener animates the
 * thumb's translationX over 150 ms. Only when that animation ends does it update checked, swap the
 * background drawable and notify the CheckListener. onMeasure gives the view a fixed default size
 * when the parent does not set one exactly, and setPadding always clears the padding.
 */
package com.zalretor.live.widget.user;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.zalretor.android.jarvis.R;

/**
 * 开关按钮布局
 *
 */

public class SwitchBtn extends LinearLayout {

    /**
     * inflate() is called with this as the parent, so it returns this layout itself rather than
     * the inflated child.
     */
    private View rootView;
    private View switchBg;
    private View thumbView;

    /**
     * Changes only in the animation end callbacks, so a click during a running slide still sees
     * the old value and picks the same direction again.
     */
    private boolean checked = false;
    private CheckListener checkListener;

    public SwitchBtn(Context context) {
        super(context);
        init(context);
    }

    public SwitchBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public interface CheckListener {
        void onCheckChanged(boolean checked);
    }

    @TargetApi(21)
    public SwitchBtn(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setOnCheckListener(CheckListener listener) {
        checkListener = listener;
    }

    /**
     * Every call through this method sets all padding to zero, whatever values are passed; final
     * keeps subclasses from changing that.
     */
    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(0, 0, 0, 0);
    }
    private void init(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.live_switch_btn, this);
        switchBg = rootView.findViewById(R.id.v_switch_bg);
        thumbView = rootView.findViewById(R.id.tv_anim_view);

        switchBg.setOnClickListener(clickListener);
        thumbView.setOnClickListener(clickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that come too soon after the previous one are dropped by the shared helper.
            if (CommonHelper.isRapidClick()) {
                return;
            }
            if (!checked) {
                // Moves the thumb by the track width less its own width, with both measured in dp
                // and the result converted back to pixels. Example at density 2: a 48px thumb is
                // 24dp, 58 − 24 = 34dp, so translationX becomes 68px.
                thumbView.animate()
                        .translationX(DensityUtil.dip2px(getContext(),
                                (ROUND_RECT_WIDTH_PX - DensityUtil.px2dip(getContext(),
                                        thumbView.getWidth()))))
                        .setDuration(150)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // State, background and listener change together, and only after
                                // the slide finishes. The cancel callback does nothing, so a
                                // cancelled slide leaves all three as they were.
                                checked = true;
                                switchBg.setBackgroundResource(R.drawable.live_switch_btn_check);
                                if (checkListener != null) {
                                    checkListener.onCheckChanged(checked);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }).start();
            } else {
                // Setting translationX back to 0 returns the thumb to its laid-out position.
                thumbView.animate()
                        .translationX(0)
                        .setDuration(150)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                checked = false;
                                switchBg.setBackgroundResource(R.drawable.live_switch_btn_uncheck);
                                if (checkListener != null) {
                                    checkListener.onCheckChanged(checked);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }).start();
            }
        }
    };

    /**
     * Used as a dp value: both onMeasure and the click slide pass it through dip2px.
     */
    private static final int ROUND_RECT_WIDTH_PX = 58;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a width the parent fixes exactly is kept. AT_MOST and UNSPECIFIED become exactly
        // 58dp, for example 174px at density 3.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ||
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(DensityUtil.dip2px(getContext(), ROUND_RECT_WIDTH_PX), MeasureSpec.EXACTLY);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ||
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // The default height comes from a dimension resource, rounded to whole pixels.
            float h = getResources().getDimension(R.dimen.record_audio_view_height);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(h), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
