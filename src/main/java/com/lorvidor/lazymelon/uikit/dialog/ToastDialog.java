/*
 * Short-lived toast-style dialog that shows an icon, a title and a message and closes itself.
 * Builder collects the three values, and build() configures a new ToastDialog, schedules the
 * auto-dismiss and adds it to the fragment manager, so one call both creates and shows it. A
 * main-thread Handler dismisses the dialog 3000 ms later, and onDestroy clears pending messages so
 * a destroyed dialog gets no late dismiss.
 */
package com.lorvidor.lazymelon.uikit.dialog;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.R;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.TextView;

public class ToastDialog extends SimpleDialog {

    /**
     * Any message dismisses the dialog; the main looper makes the dismissal run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            dismissAllowingStateLoss();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The converter captures icon, title and message and binds them when the view is inflated; the
     * icon and text2 ids come from the support library R and text1 from the app's R. The window is
     * 124 by 124 dp, undimmed, centered and cancelable.
     */
    private void configure(Drawable icon, String title, String message) {

        setViewConverter(new ViewConverter() {
            @Override
            protected void convertView(ViewHolder holder, DialogFragment dialog) {
                ((ImageView) holder.findView(R.id.icon)).setImageDrawable(icon);
                ((TextView) holder.findView(com.zalretor.android.jarvis.R.id.text1)).setText(title);
                ((TextView) holder.findView(R.id.text2)).setText(message);
            }
        });

        setThemeRes(com.zalretor.android.jarvis.R.style.Theme_Dialog_Loading);
        setLayoutRes(com.zalretor.android.jarvis.R.layout.dialog_toast);
        setAnimStyle(com.zalretor.android.jarvis.R.style.Animation_Dialog);
        setDimAmount(0);
        setWidth(124);
        setHeight(124);
        setShowBottom(false);
        setOutCancel(true);
    }

    private void showAutoDismiss(FragmentManager fragmentManager) {
        // The message is queued before the dialog is added, so the 3 second timer starts at build
        // time rather than when the window appears.
        handler.sendEmptyMessageDelayed(0, 3000);
        showDialog(fragmentManager);
    }

    public static Builder builder(FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    public static class Builder {

        FragmentManager fragmentManager;

        Drawable icon;

        String title;

        String message;

        private Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Returns a dialog already on its way to the screen, so each call to build creates and
         * shows another dialog.
         */
        public ToastDialog build() {
            ToastDialog dialog = new ToastDialog();
            dialog.configure(icon, title, message);
            dialog.showAutoDismiss(fragmentManager);
            return dialog;
        }
    }
}
