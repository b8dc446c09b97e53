package com.zalretor.libs.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options that draw a picture through a bitmap transformation (a blur, a crop).
 */
public final class GlideTransforms {

    private GlideTransforms() {
    }

    public static RequestOptions of(Transformation<Bitmap> transformation) {
        return RequestOptions.bitmapTransform(transformation);
    }

    public static RequestOptions bitmapTransform(Transformation<Bitmap> transformation) {
        return RequestOptions.bitmapTransform(transformation);
    }
}
