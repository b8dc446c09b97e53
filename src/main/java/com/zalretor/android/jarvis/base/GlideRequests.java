/*
 * A RequestManager whose builders are GlideRequest instead of Glide's plain builder, so chained
 * calls keep the app's typed request and option API. Each override calls the superclass and casts
 * the result. The casts depend on the superclass creating its builders through as(), which is
 * overridden here. setRequestOptions wraps plain RequestOptions in GlideOptions, so the stored
 * options are a GlideOptions in both branches.
 */
package com.zalretor.android.jarvis.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Single factory for every typed builder this manager returns, bound to this manager and
        // its context.
        return new GlideRequest<ResourceType>(this.glide, this,
                resourceClass, context);
    }

    @Override
    public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions options) {
        // The cast holds because the superclass returns this same manager.
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    @Override
    public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions options) {
        return (GlideRequests) super.setDefaultRequestOptions(options);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // The superclass builds this through as(Bitmap.class) with bitmap options applied, so the
        // object is already a GlideRequest.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @CheckResult
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @CheckResult
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @CheckResult
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable String url) {
        // Each load variant asks for a Drawable builder and sets the model on it, so the result is
        // a Drawable-typed GlideRequest.
        return (GlideRequest<Drawable>) super.load(url);
    }

    @CheckResult
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @CheckResult
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @CheckResult
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @CheckResult
    @Deprecated
    @Override
    public GlideRequest<Drawable> load(@Nullable URL url) {
        // Mirrors the superclass's deprecated URL overload, so this return type narrows as well.
        return (GlideRequest<Drawable>) super.load(url);
    }

    @CheckResult
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @CheckResult
    @Override
    public @NonNull
    GlideRequest<Drawable> load(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> downloadOnly() {
        // downloadOnly, download and asFile all produce File-typed builders.
        return (GlideRequest<File>) super.downloadOnly();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        if (toSet instanceof GlideOptions) {
            // Options that are already GlideOptions are kept as they are; others are copied into a
            // new GlideOptions through apply.
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
