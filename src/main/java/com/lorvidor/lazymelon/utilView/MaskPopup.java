/*
 * Covers the host Activity's content with a full-screen mask popup whose top spacer ends just
 * above an anchor view. showPopup inflates a fresh layout, sizes the spacer from the anchor's
 * screen position and shows the window. A tap on the mask, or a call to hidePopup, dismisses it
 * and drops the context and anchor references.
 */
package com.lorvidor.lazymelon.utilView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.zalretor.android.jarvis.R;

public class MaskPopup{
    private PopupWindow popupWindow;
    private Context context;
    private LinearLayout maskLayout;
    private View topView;
    private View anchor;
    private PopupWindow.OnDismissListener dismissListener;

    /**
     * showPopup reads this listener when it builds the window, so it must be set before showing.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener){
        dismissListener = onDismissListener;
    }

    public MaskPopup(Context context, View anchor){
        this.context = context;
        this.anchor = anchor;
    }

    public void showPopup(){
        View v = View.inflate(context, R.layout.user_mask_popup, null);
        bindViews(v);

        // A window left over from an earlier call is dismissed before it is replaced.
        if(popupWindow != null){
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The background drawable is set so that the outside-touchable and focusable settings can
        // dismiss the window on outside taps and back presses.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(dismissListener);

        if(!popupWindow.isShowing()){
            // context must be an Activity; the window is placed at the top-left of its content
            // view.
            popupWindow.showAtLocation((View) ((Activity)context).findViewById(android.R.id.content), Gravity.NO_GRAVITY, 0, 0);
        }

    }

    /**
     * @Description bind views
     */
    private void bindViews(View v){
        maskLayout = (LinearLayout) v.findViewById(R.id.ll_mask);
        topView = (View) v.findViewById(R.id.view_top);
        maskLayout.setOnClickListener(view -> onMaskClick(view));
        if(anchor != null){
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Spacer height is the anchor's screen y minus 43dp minus the status bar height. For
            // example, an anchor at y 600px on a 3x screen with a 72px status bar gives 600 - 129
            // - 72 = 399px.
            params.height = location[1] - DensityUtil.dp2px(context, 43.0f)
                    - DensityUtil.getStatusBarHeight(context);
            topView.setLayoutParams(params);
        }
    }

    /**
     * @Description mask click
     */
    private void onMaskClick(View v){
        hidePopup();
    }

    /**
     * @Description hide popup window
     */
    public void hidePopup(){
        // After this, context and anchor are null; showPopup inflates with context, so showing the
        // mask again needs a new instance.
        if(popupWindow != null){
            popupWindow.dismiss();
            context = null;
            anchor = null;
        }
    }

    public void show() {
        showPopup();
    }
}
