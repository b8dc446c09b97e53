/*
 * Shows a dialog whose only content is an ImageView holding the platform sync icon, and spins it
 * with the loading animation while the window has focus. Each focus gain loads and starts a fresh
 * animation; focus loss clears it, and so does setting a dismiss listener.
 */
package com.zalretor.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalretor.android.jarvis.R;

public class LoadingDialog extends Dialog {

    private Context context;
    private ImageView loadingIcon;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 当窗口焦点改变时，开始/停止执行动画
        if (hasFocus) {
            startLoadingAnimation();
        } else {
            stopLoadingAnimation();
        }
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // The animation is cleared as soon as a listener is set, even while the dialog stays
        // visible; the next focus gain starts it again.
        stopLoadingAnimation();
    }

    private void startLoadingAnimation() {
        // 开启加载动画
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.umcsdk_anim_loading);
        loadingIcon.startAnimation(operatingAnim);
    }

    private void stopLoadingAnimation() {
        // 停止加载动画
        loadingIcon.clearAnimation();
    }

    protected LoadingDialog(Context context) {
        super(context);
        this.context = context;
        loadingIcon = new ImageView(context);
        loadingIcon.setImageResource(android.R.drawable.ic_popup_sync);
        setContentView(loadingIcon);
    }
}
