package com.zalretor.libs.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

/**
 * The RequestManager that GlideApp hands out (glide-compiler's GlideRequests): its requests are
 * GlideImageRequests.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode,
                         @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <R> GlideImageRequest<R> as(@NonNull Class<R> resourceClass) {
        return new GlideImageRequest<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideImageRequest<Bitmap> asBitmap() {
        return (GlideImageRequest<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideImageRequest<GifDrawable> asGif() {
        return (GlideImageRequest<GifDrawable>) super.asGif();
    }

    @Override
    public GlideImageRequest<Drawable> asDrawable() {
        return (GlideImageRequest<Drawable>) super.asDrawable();
    }

    @Override
    public GlideImageRequest<File> asFile() {
        return (GlideImageRequest<File>) super.asFile();
    }

    @Override
    public GlideImageRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideImageRequest<Drawable>) super.load(bitmap);
    }

    @Override
    public GlideImageRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideImageRequest<Drawable>) super.load(drawable);
    }

    @Override
    public GlideImageRequest<Drawable> load(@Nullable String string) {
        return (GlideImageRequest<Drawable>) super.load(string);
    }

    @Override
    public GlideImageRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideImageRequest<Drawable>) super.load(uri);
    }

    @Override
    public GlideImageRequest<Drawable> load(@Nullable File file) {
        return (GlideImageRequest<Drawable>) super.load(file);
    }

    @Override
    public GlideImageRequest<Drawable> load(@Nullable Integer resourceId) {
        return (GlideImageRequest<Drawable>) super.load(resourceId);
    }

    @Override
    public GlideImageRequest<Drawable> load(@Nullable Object model) {
        return (GlideImageRequest<Drawable>) super.load(model);
    }
}
