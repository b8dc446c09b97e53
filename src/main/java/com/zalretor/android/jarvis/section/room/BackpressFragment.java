/*
 * Shows a centred confirmation dialog with yes, no and close controls and reports yes and no taps
 * through a PopCallback the caller sets. initWindow makes the window fill the screen, or uses
 * getWidth() when that is positive, and centres it; bindView wires the taps. The yes and no
 * buttons don't dismiss the dialog themselves, so closing it is up to the callback's owner.
 */
package com.zalretor.android.jarvis.section.room;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.base.BaseDialogFragment;
import com.zalretor.android.lib.jarvis.api.UserBean;

public class BackpressFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Optional; while it is null, the yes and no buttons do nothing.
     */
    PopCallback popCallback;

    @Override
    protected void initWindow() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        /* 设置背景图形 */
        lp.dimAmount = getDimAmount();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A positive getWidth() overrides the full width, while the height stays matched to the
        // parent.
        if (getWidth() > 0) {
            lp.width = getWidth();
        }
        lp.gravity = checkGravity();
        window.setAttributes(lp);
    }

    @Override
    public void bindView(View v) {
        v.findViewById(R.id.tv_pop_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popCallback != null)
                    popCallback.yes();
            }
        });
        v.findViewById(R.id.tv_pop_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popCallback != null)
                    popCallback.no();
            }
        });
        v.findViewById(R.id.iv_pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popCallback != null)
                    popCallback.yes();
            }
        });
        v.findViewById(R.id.info_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A view keeps only one click listener, so this replaces the one set just above: tapping
        // iv_pop_close only dismisses the dialog and never calls yes().
        v.findViewById(R.id.iv_pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // An empty listener still makes rl_info_bg clickable, so taps on it are consumed there
        // instead of passing to views behind it.
        v.findViewById(R.id.rl_info_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int checkGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public int provideContentViewId() {
        return R.layout.fragment_pop;
    }

    @Override
    public int getStyleId() {
        return R.style.BottomDialog;
    }

    public void setData(UserBean userBean) {

    }

    public void setPopCallback(PopCallback popCallback) {
        this.popCallback = popCallback;
    }


    public interface PopCallback {
        void yes();

        void no();
    }

}
