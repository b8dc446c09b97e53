/*
 * Shows a centred information dialog that closes when its backdrop or close icon is tapped.
 * initWindow applies the dim amount and fills the screen, or uses getWidth() when that is
 * positive; bindView attaches the three tap handlers.
 */
package com.zalretor.android.jarvis.section.room;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.base.BaseDialogFragment;
import com.zalretor.android.lib.jarvis.api.UserBean;

// 主播 用户信息
public class InfoDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    @Override
    protected void initWindow() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        /* 设置背景图形 */
        lp.dimAmount = getDimAmount();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Only a positive width replaces MATCH_PARENT; the height always matches the parent.
        if (getWidth() > 0) {
            lp.width = getWidth();
        }
        lp.gravity = checkGravity();
        window.setAttributes(lp);
    }

    @Override
    public void bindView(View v) {
        v.findViewById(R.id.info_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        v.findViewById(R.id.iv_pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // An empty listener still makes rl_info_bg clickable, so a tap on the content is consumed
        // there instead of reaching views behind it.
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
        return R.layout.fragment_info;
    }

    @Override
    public int getStyleId() {
        return R.style.BottomDialog;
    }

    public void setData(UserBean userBean) {

    }
}
