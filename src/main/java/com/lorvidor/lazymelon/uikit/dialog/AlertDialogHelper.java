/*
 * Builds a two-button alert dialog from an AlertParams value object. AlertParams collects texts,
 * visibilities and an icon; show(listener) hands them to a fresh AlertDialogHelper, and
 * buildDialog configures a SimpleDialog whose ViewConverter calls bindViews once the layout is
 * inflated. bindViews fills the title, content, cancel and confirm views of the getLayout layout
 * and wires both button clicks to AlertListener. It also switches the confirm button to a
 * single-button background when cancel is not visible. The dialog returned by show(listener) is
 * not yet shown, while show(FragmentManager) builds and adds it in one call.
 */
package com.lorvidor.lazymelon.uikit.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.uikit.density.DensityUtil;
import com.zalretor.android.jarvis.R;

public class AlertDialogHelper {

    /**
     * Callbacks for the two buttons; each receives the clicked view and the dialog, which the
     * click handler dismisses right after the callback returns.
     */
    public interface AlertListener {

        void onCancelClick(View view, DialogFragment dialog);

        void onConfirmClick(View view, DialogFragment dialog);
    }

    /**
     * Returns an unshown SimpleDialog: centered because showBottom is false, 280 dp wide because
     * DialogFragment converts any width other than 0, -1 and -2 with dp2px, and dimmed at 0.4. The
     * converter keeps references to params and listener and reads them only when the view is
     * inflated, so changes to the same AlertParams made before that still reach the views.
     */
    public DialogFragment buildDialog(AlertParams params, AlertListener listener) {

        return SimpleDialog.newInstance()
                .setLayoutRes(getLayout())
                .setViewConverter(new ViewConverter() {
                    @Override
                    protected void convertView(ViewHolder holder, DialogFragment dialog) {
                        bindViews(holder, params, listener, dialog);
                    }
                })
                .setShowBottom(false)
                .setWidth(280)
                .setAnimStyle(R.style.Animation_Dialog)
                .setDimAmount(0.4f);
    }

    /**
     * Runs from the dialog's onCreateView with the views of the inflated layout. Title and content
     * are null-checked, but the cancel, confirm and divider views are used directly, so a layout
     * returned by an overridden getLayout must contain them.
     */
    protected void bindViews(
            ViewHolder holder, final AlertParams params, final AlertListener listener, final DialogFragment dialog) {

        // title
        TextView title = (TextView) holder.findView(R.id.dialog_title);
        if (title != null) {
            bindText(title, params.titleVisibility, params.title);
        }
        // content
        TextView content = (TextView) holder.findView(R.id.dialog_content);
        if (content != null) {
            bindText(content, params.contentVisibility, params.content);
        }
        // cancel
        TextView cancel = (TextView) holder.findView(R.id.dialog_cancel);
        bindText(cancel, params.cancelVisibility, params.cancelText);
        // Dismissal happens only inside the listener check, so with a null listener a click on
        // this button leaves the dialog open.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick(v, dialog);
                    dialog.dismissAllowingStateLoss();
                }
            }
        });
        // confirm
        TextView confirm = (TextView) holder.findView(R.id.dialog_confirm);
        bindText(confirm, params.confirmVisibility, params.confirmText);
        confirm.setTextColor(confirm.getContext().getResources().getColor(R.color.common_dialog_confirm_text_color));
        // Any visibility other than VISIBLE, that is INVISIBLE or GONE, counts as single-button
        // mode: confirm gets the single-button background and the divider between the buttons is
        // hidden.
        if (params.cancelVisibility != View.VISIBLE) {
            // 单按钮模式样式处理
            confirm.setBackground(confirm.getContext().getResources().getDrawable(R.drawable.alert_dialog_single_confirm_bg));
            holder.findView(R.id.dialog_divider).setVisibility(View.GONE);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmClick(v, dialog);
                    dialog.dismissAllowingStateLoss();
                }
            }
        });

        // icon
        if (params.iconVisibility == View.VISIBLE) {
            ImageView iconView = (ImageView) holder.findView(R.id.dialog_title_icon);
            iconView.setVisibility(params.iconVisibility);
            iconView.setImageResource(params.iconRes);

            // change margin top of title
            Context context = dialog.getContext();
            int marginTop = context.getResources().getDimensionPixelSize(R.dimen.common_dialog_title_margin_top_image);
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) title.getLayoutParams();
            titleParams.setMargins(0, marginTop, 0, 0);
            title.setLayoutParams(titleParams);
        }
    }

    /**
     * Always applies the visibility but sets text only when it is non-null and non-empty, so a
     * null or empty string keeps whatever text the layout defines.
     */
    private void bindText(TextView view, int visibility, String text) {
        view.setVisibility(visibility);
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    protected int getLayout() {
        return R.layout.dialog_alert;
    }

    /**
     * Mutable builder for one alert; every setter returns this for chaining. Visibilities default
     * to VISIBLE except the icon, which defaults to GONE, and iconRes is read only when the icon
     * is visible.
     */
    public static class AlertParams {

        String title;
        String content;
        String cancelText;
        String confirmText;

        int iconVisibility = View.GONE;
        int iconRes;
        int titleVisibility = View.VISIBLE;
        int contentVisibility = View.VISIBLE;
        int cancelVisibility = View.VISIBLE;
        int confirmVisibility = View.VISIBLE;

        public AlertParams setIconVisibility(int visibility) {
            this.iconVisibility = visibility;
            return this;
        }

        public AlertParams setIconRes(int res) {
            this.iconRes = res;
            return this;
        }

        public AlertParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertParams setContentVisibility(int contentVisibility) {
            this.contentVisibility = contentVisibility;
            return this;
        }

        public AlertParams setContent(String content) {
            this.content = content;
            return this;
        }

        public AlertParams setCancelVisibility(int cancelVisibility) {
            this.cancelVisibility = cancelVisibility;
            return this;
        }

        public AlertParams setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public AlertParams setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        /**
         * Builds but does not show the dialog; the caller still has to add it, for example with
         * showDialog.
         */
        public DialogFragment show(AlertListener listener) {
            return createHelper().buildDialog(this, listener);
        }

        /**
         * Subclasses can override this to supply a helper with a different layout or binding.
         */
        protected AlertDialogHelper createHelper() {
            return new AlertDialogHelper();
        }

        /**
         * Read only by show(FragmentManager); show(AlertListener) uses its argument instead.
         */
        private AlertListener alertListener;

        public AlertParams setAlertListener(AlertListener listener) {
            this.alertListener = listener;
            return this;
        }

        /**
         * Builds the dialog with the listener set by setAlertListener and shows it.
         */
        public DialogFragment show(android.support.v4.app.FragmentManager fragmentManager) {
            return show(alertListener).showDialog(fragmentManager);
        }
    }
}
