package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;

/** The flower count, popping up in size when it changes with animation. */
public class FlowerNumAddAnim extends AppCompatTextView {
    public FlowerNumAddAnim(Context context) {
        super(context);
    }

    public FlowerNumAddAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFlowerNum(long num, boolean anim) {
        setText(String.valueOf(num));
        if (anim) {
            ScaleAnimation scale = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(300);
            startAnimation(scale);
        }
    }
}
