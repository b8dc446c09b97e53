/*
 * Image view that shows a voice-message speaker icon for either side, switching between a static
 * idle image and a frame animation. The animating flag guards every change. startAnimation does
 * nothing while it is set, setState is ignored while it is set, and stopAnimation acts only when
 * it is set, so calls must pair as start then stop. In each call, mine true selects the left-named
 * resource and false the right-named one.
 */
package com.lorvidor.lazymelon.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zalretor.android.jarvis.R;

public class VoiceStatusView extends AppCompatImageView {
    private boolean animating = false;
    private int animLeft = R.drawable.chat_other_voice;
    private int animRight = R.drawable.chat_me_voice;
    private int leftIdle = R.drawable.mms_icon_bubble_trumpet_right;
    private int rightIdle = R.drawable.mms_icon_bubble_trumpet_left;
    /**
     * Replaces animRight only when startAnimationStyled is asked for orange, so the orange style
     * changes nothing when mine is true.
     */
    private int animLeftOrange = R.drawable.chat_other_orange_voice;

    public int getAnimLeft() {
        return animLeft;
    }

    /**
     * New resource ids take effect on the next setState, start or stop call; the image already
     * shown stays as it is.
     */
    public void setAnimLeft(int animLeft) {
        this.animLeft = animLeft;
    }

    public int getAnimRight() {
        return animRight;
    }

    public void setAnimRight(int animRight) {
        this.animRight = animRight;
    }

    public int getLeftIdle() {
        return leftIdle;
    }

    public void setLeftIdle(int leftIdle) {
        this.leftIdle = leftIdle;
    }

    public int getRightIdle() {
        return rightIdle;
    }

    public void setRightIdle(int rightIdle) {
        this.rightIdle = rightIdle;
    }

    public VoiceStatusView(Context context) {
        this(context, null);
    }

    public VoiceStatusView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(boolean mine) {
        if (animating) {
            return;
        }
        setImageResource(selectResource(mine, leftIdle, rightIdle));
    }

    public void startAnimation(boolean mine) {
        startAnimationStyled(mine, false);
    }

    public void startAnimationStyled(boolean mine, boolean orange) {
        if (animating) {
            return;
        }
        animating = true;
        if (orange) {
            setImageResource(selectResource(mine, animLeft, animLeftOrange));
        } else {
            setImageResource(selectResource(mine, animLeft, animRight));
        }

        // The animation only runs if the chosen resource yields an AnimationDrawable. Setting this
        // view as callback lets frame changes redraw it, and setVisible(true, true) restarts the
        // frames from the beginning.
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            if (!animation.isRunning()) {
                drawable.setCallback(this);
                drawable.setVisible(true, true);
                animation.start();
            }
        }
    }

    public void stopAnimation(boolean mine) {
        if (!animating) {
            return;
        }
        animating = false;
        clearAnimation();
        // clearAnimation only clears a view Animation, so the drawable's frame animation is
        // stopped separately before the idle image replaces it.
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            animation.stop();
        }
        setImageResource(selectResource(mine, leftIdle, rightIdle));
    }

    private int selectResource(boolean mine, int left, int right) {
        return mine ? left : right;
    }

    /**
     * Fixed white variants, which the setters above do not change.
     */
    public int getAnimRightWhite() {
        return R.drawable.chat_other_voice_white;
    }

    public int getRightIdleWhite() {
        return R.drawable.mms_icon_bubble_trumpet_left_white;
    }
}
