/*
 * Loads an image URL into an ImageView as a circle with Glide and reports failed loads as a
 * "head_load_fail" event through LogReporter. The request is skipped when the context belongs to a
 * finishing or destroyed Activity. loadCircleImage supplies the context from AppManger, while
 * loadCircleImageInContext takes any context and does the work.
 */
package com.lorvidor.lazymelon.commonlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.lazymelon.log.LogReporter;
import com.zalretor.android.lib.AppManger;
import com.zalretor.libs.glide.GlideApp;
import com.zalretor.libs.glide.GlideImageRequest;

import java.util.HashMap;
import java.util.Map;

public class ImageLoader2 {

    /**
     * Returns false for null and for an Activity that is finishing or, on API 17 and later,
     * destroyed; any other Context counts as alive. This keeps a dead Activity from being handed
     * to GlideApp.with.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return false;
                }
            }
        }
        return true;
    }



    public static void loadCircleImage(String url, int defaultResId, final ImageView imageView) {
        Context context = AppManger.getInstance().getApp();
        loadCircleImageInContext(context, url, defaultResId, imageView);
    }

    public static void loadCircleImageInContext(final Context context, String url, int defaultResId, final ImageView imageView) {
        if (!isContextAlive(context)) {
            return;
        }

        // The time is taken before the request is built, so the reported duration covers the whole
        // load; a failure 850 ms later reports 850.
        final long startTime = System.currentTimeMillis();
        GlideImageRequest<Bitmap> request = GlideApp.with(context)
                .asBitmap()
                .transition(BitmapTransitionOptions.withCrossFade(300))
                .load(url)
                .apply(new RequestOptions().circleCrop())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // A failure can arrive without an exception; the extra field is then an
                        // empty string.
                        String msg = e != null ? StackTraceUtil.getStackTraceString(e) : "";
                        Map<String, Object> map = new HashMap<>();
                        map.put("duration", System.currentTimeMillis() - startTime);
                        map.put("extra", msg);

                        LogReporter.getInstance().reportEvent(context, "head_load_fail", "", map);
                        // Returning false lets Glide go on to update the target as usual, so the
                        // listener only observes the failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false leaves delivery of the bitmap to Glide.
                        return false;
                    }
                })
                .disallowHardwareConfig()
                .optionalCircleCrop();

        // The placeholder resource shows until the circle-cropped bitmap arrives, which then
        // cross-fades in over 300 ms.
        request.placeholder(defaultResId);
        request.into(imageView);
    }

}
