/*
 * Fades a player screen and shows it again through one shared instance. fadeOut animates the
 * stored alpha from its current value down to 0 over 300 ms and pushes each frame to the host.
 * show sets the fade alpha back to 1, while hide and reveal set a separate reveal alpha. Every
 * host call goes through isHostActive, which requires context to be an Activity that is not
 * finishing and that also implements PlayerView.
 */
package com.zalretor.vc.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;

import com.lorvidor.lazymelon.player.PlayerView;

public class FadeController {

    private Context context;

    private float alpha = 1;

    private ValueAnimator animator;

    private FadeController() {

    }

    private static class Holder {
        private static final FadeController instance = new FadeController();
    }

    public static FadeController getInstance() {
        return Holder.instance;
    }

    public void fadeOut() {
        // An alpha already at 0 leaves nothing to animate; otherwise any running fade is
        // cancelled, so the new one starts from the current alpha.
        if (alpha == 0) {
            return;
        }
        cancelFade();
        animator = ValueAnimator.ofFloat(alpha, 0.0f);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> onFadeUpdate(animation));
        animator.start();
    }

    private void onFadeUpdate(ValueAnimator animation) {
        alpha = (float) animation.getAnimatedValue();
        // The alpha is stored even when the host is inactive, so a later fadeOut resumes from it;
        // a value of exactly 1 is never pushed from here.
        if (isHostActive() && alpha < 1.0f) {
            ((PlayerView) context).setFadeAlpha(alpha);
        }
    }

    public void hide() {
        if (!isHostActive()) {
            return;
        }
        ((PlayerView) context).setRevealAlpha(0f);
    }

    public void show() {
        if (!isHostActive()) {
            return;
        }
        ((PlayerView) context).setFadeAlpha(1f);
        alpha = 1;
    }

    public void reveal() {
        if (!isHostActive()) {
            return;
        }
        ((PlayerView) context).setRevealAlpha(1f);
    }

    public void cancelFade() {
        if (animator != null) {
            animator.cancel();
        }
    }

    private boolean isHostActive() {
        return context instanceof Activity
                && !((Activity) context).isFinishing()
                && context instanceof PlayerView;
    }
}
