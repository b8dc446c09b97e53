/*
 * Shows a bitmap in a popup that fades in and out and closes on an outside tap. The image view is
 * bound in initViews and filled by setImage, so setImage needs initViews to have run first.
 */
package com.lorvidor.lazymelon.utilView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zalretor.android.jarvis.R;

public class ImagePreviewDialog extends BasePopup {

    private ImageView imageView;

    Context context;
    public ImagePreviewDialog(Context context) {
        super(context);
        this.context = context;
        setOutsideClickable(true);
    }

    @Override
    protected void initViews() {
        imageView = (ImageView) findView(R.id.iv_big_image);

    }

    /**
     * A null bitmap is ignored, so whatever image was set before stays on screen.
     */
    public void setImage(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected Animation getShowAnimation() {
        // Fades from transparent to opaque over 200 ms, and fill-after keeps the final alpha once
        // the animation ends.
        Animation animation = new AlphaAnimation(0,1);
        animation.setDuration(200);
        animation.setFillAfter(true);
        return animation;
    }

    @Override
    protected Animation getDismissAnimation() {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        return animation;
    }

    @Override protected Animation getOutsideShowAnimation() {
        Animation animation = new AlphaAnimation(0,1);
        animation.setDuration(200);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Unlike the other three animation methods, which each return a 200 ms fade, this one supplies
     * no animation.
     */
    @Override protected Animation getOutsideDismissAnimation() {
        return null;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.popview_look_image;
    }
}
