/*
 * Builds fresh, unstarted android.view.animation objects for views to run: alpha fades, scale-in,
 * scale-out and pop, and vertical translations by a third of the screen height. The shorter
 * methods delegate to the general ones with fixed values: 300 ms for fades, a null listener for
 * the slide default. No state is shared between calls, so each returned animation can be
 * configured further by the caller.
 */
package com.lorvidor.lazymelon.commonlib;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {

    /**
     * Duration is in milliseconds. The listener is attached only when it is non-null.
     */
    public static AlphaAnimation createAlphaAnimation(float fromAlpha, float toAlpha, long duration, Animation.AnimationListener listener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        if (null != listener) {
            alphaAnimation.setAnimationListener(listener);
        }
        return alphaAnimation;
    }

    /**
     * Fades from fully opaque (1.0) to fully transparent (0.0).
     */
    public static AlphaAnimation createFadeOut(long duration, Animation.AnimationListener listener) {
        return createAlphaAnimation(1.0f, 0.0f, duration, listener);
    }

    /**
     * Uses a 300 ms fade-out with no listener.
     */
    public static AlphaAnimation createFadeOutDefault() {
        return createFadeOut(300, null);
    }

    /**
     * Fades from transparent to opaque over 300 ms with no listener, mirroring
     * createFadeOutDefault.
     */
    public static AlphaAnimation createFadeIn() {
        return createAlphaAnimation(0.0f, 1.0f, 300, null);
    }

    /**
     * Grows the view from nothing to `scale` on both axes. Because the pivot is the pixel point
     * (1, 1), the growth starts from the view's top-left corner rather than its centre.
     */
    public static ScaleAnimation createScaleIn(long duration, float scale, Animation.AnimationListener listener) {
        final float fromScale = 0.0f;
        final float toScale = scale;

        // pivot given in absolute pixels
        ScaleAnimation animation = new ScaleAnimation(
                fromScale, toScale, fromScale, toScale,
                1.0f, 1.0f);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        return animation;
    }

    /**
     * Shrinks from full size to `scale` around the view's centre, since the pivot is 0.5 relative
     * to its own size. With fill-after off, the view is drawn at its normal size again once the
     * animation ends.
     */
    public static ScaleAnimation createScaleOut(long duration, float scale, Animation.AnimationListener listener) {
        final float fromScale = 1.0f;
        final float toScale = scale;
        final int pivotXType = Animation.RELATIVE_TO_SELF;
        final float pivotXValue = 0.5f;
        final int pivotYType = Animation.RELATIVE_TO_SELF;
        final float pivotYValue = 0.5f;

        ScaleAnimation animation = new ScaleAnimation(
                fromScale, toScale, fromScale, toScale,
                pivotXType, pivotXValue, pivotYType, pivotYValue);
        animation.setFillAfter(false);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        return animation;
    }

    /**
     * Pops the view from zero to full size around its centre in 300 ms. The accelerate
     * interpolator starts slowly and ends fast, and fill-after keeps the final full-size state.
     */
    public static Animation createPopAnimation() {
        ScaleAnimation animation = new ScaleAnimation(
                0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Moves the view along y from its own place to a third of the screen height in positive y,
     * which is downward on screen. For example, a 1920 px screen gives 640 px (integer division).
     * It runs linearly in 200 ms and stays at the offset afterwards.
     */
    public static Animation createSlideUp(Context context) {
        Animation animation = new TranslateAnimation(0, 0, 0,
                DensityUtil.getScreenHeight(context) / 3);
        animation.setDuration(200);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Reverses createSlideUp: the view starts a third of the screen height lower on screen and
     * moves back to its own place in 200 ms, keeping the end state.
     */
    public static Animation createSlideDown(Context context) {
        Animation animation = new TranslateAnimation(0, 0,
                DensityUtil.getScreenHeight(context) / 3, 0);
        animation.setDuration(200);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        return animation;
    }

    public static Animation createSlideUpDefault(Context context) {
        return createSlideUpWithListener(context, null);
    }

    /**
     * Uses the same translation as createSlideUp, but sets no interpolator, so the default one
     * applies. The given listener is attached even when it is null.
     */
    public static Animation createSlideUpWithListener(Context context, Animation.AnimationListener listener) {
        Animation animation = new TranslateAnimation(0, 0, 0,
                DensityUtil.getScreenHeight(context) / 3);
        animation.setDuration(200);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        return animation;
    }
}
