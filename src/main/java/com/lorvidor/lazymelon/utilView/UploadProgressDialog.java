/*
 * Popup that shows an upload's progress bar and status text. initViews binds both views, and
 * setProgress and setDescription update them, so both setters need initViews to have run. It pops
 * in with AnimationFactory's pop animation and leaves with a slide-up built from the stored
 * context. Neither outside animation is supplied.
 */
package com.lorvidor.lazymelon.utilView;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.AnimationFactory;
import com.zalretor.android.jarvis.R;

public class UploadProgressDialog extends BasePopup {

    private Context context;

    PublishProgressView progressView;

    TextView progressDescribe;

    public UploadProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void initViews() {
        progressView = (PublishProgressView) findView(R.id.ugc_upload_progress);
        progressDescribe = (TextView) findView(R.id.load_progress_describe);
    }

    @Override protected Animation getShowAnimation() {
        return AnimationFactory.createPopAnimation();
    }

    @Override protected Animation getDismissAnimation() {
        return AnimationFactory.createSlideUp(context);
    }

    @Override protected Animation getOutsideShowAnimation() {
        return null;
    }

    @Override protected Animation getOutsideDismissAnimation() {
        return null;
    }

    /**
     * The value goes straight to PublishProgressView with no range check here.
     */
    public void setProgress(int progress) {
        progressView.setProgress(progress);
    }

    public void setDescription(String des) {
        progressDescribe.setText(des);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ugc_upload_progress_layout;
    }
}
