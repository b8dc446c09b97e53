package com.zalretor.comment;

import android.animation.Animator;

/**
 * An animator listener that does nothing, for listeners that need one callback only.
 */
public class AnimatorListenerWrapper implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
