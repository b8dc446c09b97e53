/*
 * Shows the dialog_progress layout as a centred, untitled dialog with a blank background. It
 * forwards dismissal to an optional listener, which is set with a chainable setter.
 */
package com.zalretor.android.jarvis.widget;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zalretor.android.jarvis.R;

public class DialogProgressFragment extends DialogFragment {

    public static final String TAG = DialogProgressFragment.class.getSimpleName();

    private DialogInterface.OnDismissListener onDismissListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // requestFeature has to be called before the dialog's content is added. onCreateView runs
        // before the fragment places its view in the dialog, which is why this happens here.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // 去掉标题栏
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // 去掉白边背影色
            window.setBackgroundDrawable(new BitmapDrawable());
        }
        return inflater.inflate(R.layout.dialog_progress, container);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The DialogFragment's own dismissal handling runs first, and the caller's listener is
        // notified after it.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public DialogInterface.OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    /**
     * Returns this so the call can be chained, as in new
     * DialogProgressFragment().setOnDismissListener(l).show(...).
     */
    public DialogProgressFragment setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }
}
