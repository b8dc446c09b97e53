/*
 * Base activity for live screens that runs the shared LiveBaseInit hook when the class loads and
 * gives subclasses an image loading helper and a toast helper.
 */
package com.zalretor.live.base;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.uikit.app.BaseMVPActivity;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.libs.glide.GlideImageRequest;
import com.zalretor.libs.glide.ImageLoader2;

/**
 * live 直播相关的基本 activity
 */
public class LiveBaseActivity<T extends BasePresenter> extends BaseMVPActivity<T> {

    static {
        // The static block runs once, on first use of the class, so the hook runs before any
        // subclass instance is created.
        LiveBaseInit.init();
    }

    /**
     * Loads cover as a bitmap and skips the memory cache; when isRounded is set, radius is read as
     * dp and converted to pixels with the view's context, e.g. 8 dp becomes 24 px at 3x density.
     */
    protected void loadImage(boolean isRounded, int radius, ImageView imageView, String cover) {
        GlideImageRequest<Bitmap> request = ImageLoader2.with(this).asBitmap().skipMemoryCache(true);
        if (isRounded) {
            request.transform(new RoundedCorners(DensityUtil.dipToPx(imageView.getContext(), radius)));
        }

        request.load(cover).into(imageView);
    }

    protected void showToast2(String content) {
        Toaster.show(this, content);
    }
}
