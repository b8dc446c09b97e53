/*
 * Builds and immediately shows a small Lottie loading dialog through SimpleDialog under the tag
 * loading_dialog. Builder setters only store values; build reads them, and the converter re-reads
 * size and color when the view is converted.
 */
package com.lorvidor.lazymelon.uikit.dialog;

import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.lazymelon.uikit.density.DensityUtil;
import com.zalretor.android.jarvis.R;

public class LoadingDialog {
    public static SimpleDialog show(FragmentManager fragmentManager) {
        // Shortcut for a cancelable loading dialog.
        return showWithCancelable(fragmentManager, true);
    }

    public static SimpleDialog showWithCancelable(
            FragmentManager fragmentManager,
            boolean cancelable) {
        return builder(fragmentManager)
                .setCancelable(cancelable)
                .build();
    }

    public static LoadingDialogBuilder builder(FragmentManager fragmentManager) {
        return new LoadingDialogBuilder(fragmentManager);
    }

    public static class LoadingDialogBuilder {
        private FragmentManager fragmentManager;
        /**
         * A size choice, not a dimension: 0 selects 28 and anything else selects 24.
         */
        private int size;
        /**
         * Choosing 1 or 2 picks the white or gray animation; any other value picks primary.
         */
        private int color;
        private boolean cancelable = true;
        private OnDismissListener dismissListener;

        private LoadingDialogBuilder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public LoadingDialogBuilder setSize(int size) {
            this.size = size;

            return this;
        }

        public LoadingDialogBuilder setColor(int color) {
            this.color = color;

            return this;
        }

        public LoadingDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;

            return this;
        }

        public LoadingDialogBuilder setDismissListener(OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;

            return this;
        }

        /**
         * The returned dialog is already shown. Width and height get the raw resolved number,
         * while the Lottie view treats the same number as dp; default settings give 28 for the
         * window and dip2px(28) for the animation.
         */
        public SimpleDialog build() {
            int resolveSize = resolveSize();

            return (SimpleDialog) SimpleDialog.newInstance()
                    .setViewConverter(new ViewConverter() {
                        @Override
                        protected void convertView(ViewHolder vh, DialogFragment dialogFragment) {
                            LottieAnimationView lottieLoadingView = vh.findView(R.id.lottie_login_progress);
                            ViewGroup.LayoutParams lp = lottieLoadingView.getLayoutParams();
                            lp.height = lp.width = DensityUtil.dip2px(lottieLoadingView.getContext(), resolveSize());
                            lottieLoadingView.setAnimation(getLottieFileName());
                        }
                    })
                    .setThemeRes(R.style.Theme_Dialog_Loading)
                    .setLayoutRes(R.layout.dialog_loading)
                    .setAnimStyle(R.style.Animation)
                    .setDimAmount(0f)
                    .setWidth(resolveSize)
                    .setHeight(resolveSize)
                    .setShowBottom(false)
                    .setOutCancel(cancelable)
                    .setDismissListener(dismissListener)
                    .showWithTag(fragmentManager, "loading_dialog");
        }

        private int resolveSize() {
            // For example, size unset (0) gives 28, while setSize(1) gives 24.
            return size == 0 ? 28 : 24;
        }

        private String getLottieFileName() {
            String lottieFileName = "";

            switch (color) {
                case 1:
                    lottieFileName = "lottie_loading_white.json";
                    break;
                case 2:
                    lottieFileName = "lottie_loading_gray.json";
                    break;
                default:
                    lottieFileName = "lottie_loading_primary.json";
                    break;
            }

            return lottieFileName;
        }
    }
}
