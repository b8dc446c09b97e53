/*
 * Shows a confirmation popup with a title, a message and two rounded buttons, built on BasePopup,
 * which calls back into this class for its layout, views and animations. Cancel only dismisses
 * with an animation. Confirm dismisses and then calls the DiscussionDeleteListener if one is set.
 * The popup slides in and out, while the outside area fades in over 300 ms and gets no dismiss
 * animation.
 */
package com.lorvidor.lazymelon.utilView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.AnimationFactory;
import com.lorvidor.lazymelon.view.GradientBackgroundBuilder;
import com.zalretor.android.jarvis.R;

public class ConfirmPopup extends BasePopup {
    Button cancelButton, confirmButton;

    private TextView titleView, contentText;

    private DiscussionDeleteListener deleteListener;
    private Context popupContext;

    /**
     * popupContext is assigned after super(context) returns, so this method must not be reached from
     * the BasePopup constructor, or getResources runs on null.
     */
    @Override
    protected void initViews() {
        cancelButton = (Button) findView(R.id.discussion_popup_cancel);
        titleView = (TextView) findView(android.support.v4.R.id.title);
        contentText = (TextView) findView(R.id.content);
        cancelButton.setClickable(true);
        // Both buttons get a solid background with corner radius 22: gray7 for cancel and
        // cancel_text for confirm. The colors are read through popupContext.
        cancelButton.setBackground(new GradientBackgroundBuilder().setCornerRadius(22).setSolidColor
                (popupContext.getResources().getColor(R.color.gray7)).buildSolidDrawable(true));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });
        confirmButton = (Button) findView(R.id.discussion_popup_confirm);
        confirmButton.setClickable(true);
        confirmButton.setBackground(new GradientBackgroundBuilder().setCornerRadius(22).setSolidColor
                (popupContext.getResources().getColor(R.color.cancel_text)).buildSolidDrawable(true));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
                // The listener is optional; without one, confirm acts the same as cancel.
                if(deleteListener!=null){
                    deleteListener.onConfirm();
                }
            }
        });
    }


    /**
     * setTitle, setContent and setConfirmText write to views found in initViews, so they work only
     * after initViews has run.
     */
    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setContent(String content){
        contentText.setText(content);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.my_news_delete_layout;
    }

    @Override
    protected Animation getShowAnimation() {
        return AnimationFactory.createSlideDown(popupContext);
    }

    @Override
    protected Animation getDismissAnimation() {
        return AnimationFactory.createSlideUp(popupContext);
    }

    @Override
    protected Animation getOutsideShowAnimation() {
        AlphaAnimation anim = new AlphaAnimation(0,1);
        anim.setDuration(300);
        anim.setFillAfter(true);
        return anim;
    }

    /**
     * Returning null means no animation is supplied for the outside area on dismiss.
     */
    @Override
    protected Animation getOutsideDismissAnimation() {
        return null;
    }

    public void setOnDiscussionDeleteListener(DiscussionDeleteListener listener){
        this.deleteListener = listener;
    }

    public interface DiscussionDeleteListener{
         void onConfirm();
    }


    public ConfirmPopup(@NonNull Context context) {
        super(context);
        this.popupContext = context;
    }

    /**
     * Maps dialog-style names onto BasePopup: cancelable controls key dismissal, and touch-outside
     * controls outside clicks.
     */
    public void setCancelable(boolean cancelable) {
        setKeyDismissEnabled(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        setOutsideClickable(cancel);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }
}
