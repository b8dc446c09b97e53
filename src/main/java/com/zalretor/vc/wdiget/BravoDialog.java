/*
 * Shows a small popup with a Lottie animation and two lines of reward text, then closes itself
 * after three seconds or on a tap. Call setMessages before the dialog is shown, because
 * convertView copies both strings into the views as it builds them. onDismiss stops the animation
 * and drops the pending close.
 */
package com.zalretor.vc.wdiget;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.zalretor.android.jarvis.R;

public class BravoDialog extends SimpleDialog implements WeakHandler.WeakMessageListener {

    private LottieAnimationView animationView;
    private TextView flowerNumView, exceedPercentView;
    private String flowerMessage;
    private String exceedMessage;
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Kept in a field so the same Runnable instance can later be removed from the handler.
     */
    private Runnable dismissTask = () -> dismissAllowingStateLoss();

    public BravoDialog() {
        setLayoutRes(R.layout.vc_dialog_bravo);
        setThemeRes(R.style.vc_bravo_dialog);
        setAnimStyle(R.style.AnimScale);
        setShowBottom(false);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static BravoDialog newInstance() {
        return new BravoDialog();
    }

    /**
     * setMessages(12, "85"), for example, puts 12 into the flower line and "85%" into the exceed
     * line; the percent string is used as given.
     */
    public void setMessages(int leftFlowers, String excelPercent){
        flowerMessage = "恭喜获得鲜花"+leftFlowers+"朵" ;
        exceedMessage = "超越"+excelPercent+"%的用户";
    }

    @Override
    public void convertView(ViewHolder holder, DialogFragment dialog) {
        super.convertView(holder, dialog);
        animationView = (LottieAnimationView) holder.findView(R.id.lav_bravo);
        flowerNumView = (TextView) holder.findView(R.id.tv_flower_num);
        exceedPercentView = (TextView) holder.findView(R.id.tv_exceed_percent);
        holder.findView(R.id.root_bravo).setOnClickListener(v -> {
            onRootClick(v);
        });
        // Clearing any earlier timer first keeps a repeated convertView from queuing two closes;
        // the delay is 3000ms.
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, 3*1000);
        animationView.playAnimation();
        flowerNumView.setText(flowerMessage);
        exceedPercentView.setText(exceedMessage);
    }

    private void onRootClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        animationView.cancelAnimation();
        // Removing the task here means a dialog closed by a tap is not dismissed again by the
        // timer.
        handler.removeCallbacks(dismissTask);

    }

    @Override
    public void handleWeakMessage(Message msg) {

    }
}
