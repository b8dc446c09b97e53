/*
 * Backs the random group chat popup for one FragmentActivity. The RandomGroupImp object lets other
 * code close the dialog, ask whether it is showing, and report an error as a toast. dismissDialog
 * only acts on a dialog that is present and visible, and uses dismissAllowingStateLoss so
 * dismissing after the activity has saved its state does not throw.
 */
package com.zalretor.square.util;

import android.support.v4.app.FragmentActivity;

import com.lorvidor.lazymelon.chatgroup.RandomGroupImp;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;

public class RandomChatGroupHelper {

    private FragmentActivity activity;
    private final String chatGroupDialogTag = "RANDOM_SHOW_CHAT_GROUP_DIALOG";
    private SimpleDialog dialog;

    private RandomGroupImp randomGroup = new RandomGroupImp() {

        @Override
        public void dismiss() {
            dismissDialog();
        }

        @Override
        public boolean isVisible() {
            return dialog != null && dialog.isVisible();
        }

        @Override
        public void error() {
            // The toast is skipped once the activity is null or finishing, so an error arriving
            // late does not show over a closing screen.
            if (activity != null && !activity.isFinishing()) {
                Toaster.show(activity, activity.getString(R.string.square_show_random_error));
            }
        }
    };

    public RandomChatGroupHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
