package com.zalretor.libs.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * A Glide request whose option calls chain (what glide-compiler writes as GlideRequest), with the
 * app's own options: applyDefaultOptions (cache all sizes, no animation) and applyHeaderTransform
 * (a round avatar).
 */
public class GlideImageRequest<T> extends RequestBuilder<T> implements Cloneable {

    GlideImageRequest(Glide glide, RequestManager requestManager, Class<T> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    GlideImageRequest(Class<T> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    private GlideImageRequest<T> option(RequestOptions options) {
        return apply(options);
    }

    public GlideImageRequest<T> applyDefaultOptions() {
        return option(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate());
    }

    public GlideImageRequest<T> applyDefaults() {
        return applyDefaultOptions();
    }

    public GlideImageRequest<T> applyHeaderTransform() {
        return circleCrop();
    }

    public GlideImageRequest<T> placeholder(@DrawableRes int resourceId) {
        return option(new RequestOptions().placeholder(resourceId));
    }

    public GlideImageRequest<T> placeholder(@Nullable Drawable drawable) {
        return option(new RequestOptions().placeholder(drawable));
    }

    public GlideImageRequest<T> error(@DrawableRes int resourceId) {
        return option(new RequestOptions().error(resourceId));
    }

    public GlideImageRequest<T> error(@Nullable Drawable drawable) {
        return option(new RequestOptions().error(drawable));
    }

    public GlideImageRequest<T> circleCrop() {
        return option(new RequestOptions().circleCrop());
    }

    public GlideImageRequest<T> optionalCircleCrop() {
        return option(new RequestOptions().optionalCircleCrop());
    }

    public GlideImageRequest<T> centerCrop() {
        return option(new RequestOptions().centerCrop());
    }

    public GlideImageRequest<T> fitCenter() {
        return option(new RequestOptions().fitCenter());
    }

    public GlideImageRequest<T> override(int width, int height) {
        return option(new RequestOptions().override(width, height));
    }

    public GlideImageRequest<T> override(int size) {
        return option(new RequestOptions().override(size));
    }

    public GlideImageRequest<T> disallowHardwareConfig() {
        return option(new RequestOptions().disallowHardwareConfig());
    }

    public GlideImageRequest<T> dontAnimate() {
        return option(new RequestOptions().dontAnimate());
    }

    public GlideImageRequest<T> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return option(new RequestOptions().diskCacheStrategy(strategy));
    }

    public GlideImageRequest<T> skipMemoryCache(boolean skip) {
        return option(new RequestOptions().skipMemoryCache(skip));
    }

    public GlideImageRequest<T> transform(@NonNull Transformation<Bitmap> transformation) {
        return option(new RequestOptions().transform(transformation));
    }

    @Override
    public GlideImageRequest<T> apply(@NonNull RequestOptions options) {
        return (GlideImageRequest<T>) super.apply(options);
    }

    @Override
    public GlideImageRequest<T> transition(@NonNull TransitionOptions<?, ? super T> options) {
        return (GlideImageRequest<T>) super.transition(options);
    }

    @Override
    public GlideImageRequest<T> listener(@Nullable RequestListener<T> listener) {
        return (GlideImageRequest<T>) super.listener(listener);
    }

    @Override
    public GlideImageRequest<T> thumbnail(float sizeMultiplier) {
        return (GlideImageRequest<T>) super.thumbnail(sizeMultiplier);
    }

    @Override
    public GlideImageRequest<T> load(@Nullable Object model) {
        return (GlideImageRequest<T>) super.load(model);
    }

    @Override
    public GlideImageRequest<T> load(@Nullable Bitmap bitmap) {
        return (GlideImageRequest<T>) super.load(bitmap);
    }

    @Override
    public GlideImageRequest<T> load(@Nullable Drawable drawable) {
        return (GlideImageRequest<T>) super.load(drawable);
    }

    @Override
    public GlideImageRequest<T> load(@Nullable String string) {
        return (GlideImageRequest<T>) super.load(string);
    }

    @Override
    public GlideImageRequest<T> load(@Nullable Uri uri) {
        return (GlideImageRequest<T>) super.load(uri);
    }

    @Override
    public GlideImageRequest<T> load(@Nullable File file) {
        return (GlideImageRequest<T>) super.load(file);
    }

    @Override
    public GlideImageRequest<T> load(@DrawableRes @Nullable Integer resourceId) {
        return (GlideImageRequest<T>) super.load(resourceId);
    }

    @Override
    public GlideImageRequest<T> load(@Nullable byte[] model) {
        return (GlideImageRequest<T>) super.load(model);
    }

    @Override
    public GlideImageRequest<T> clone() {
        return (GlideImageRequest<T>) super.clone();
    }
}
