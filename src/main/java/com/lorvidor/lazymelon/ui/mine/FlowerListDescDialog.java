package com.lorvidor.lazymelon.ui.mine;

import android.view.View;

import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.zalretor.android.jarvis.R;

/**
 * Explains the weekly flower list: how the rank is counted; closed by its button.
 */
public class FlowerListDescDialog extends DialogFragment {
    @Override
    public int getLayoutRes() {
        return R.layout.dialog_flower_list_desc;
    }

    @Override
    public void convertView(ViewHolder holder, final DialogFragment dialog) {
        holder.findView(R.id.flower_desc_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        });
    }
}
