package com.lorvidor.lazymelon.utilView;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The flower counter on the mine page: shows this week's flower count and gently pulses while
 * visible.
 */
public class FlowerView extends AppCompatTextView {
    private int number;
    private ObjectAnimator animator;

    public FlowerView(Context context) {
        this(context, null);
    }

    public FlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.6f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        setNumber(0);
        animator.start();
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
        setText(String.valueOf(number));
    }

    public void resumeAnimation() {
        animator.resume();
    }

    public void pauseAnimation() {
        animator.pause();
    }

    public void release() {
        animator.cancel();
    }
}
