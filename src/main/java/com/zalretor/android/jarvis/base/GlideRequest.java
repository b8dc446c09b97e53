package com.zalretor.android.jarvis.base;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request builder of GlideRequests whose option methods chain (Glide's annotation processor would generate it).
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass,
                 @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> fitCenter() {
        this.requestOptions = mutableOptions().fitCenter();
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        this.requestOptions = mutableOptions().placeholder(resourceId);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> apply(@NonNull RequestOptions options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    private GlideOptions mutableOptions() {
        RequestOptions options = getMutableOptions();
        return options instanceof GlideOptions ? (GlideOptions) options : (GlideOptions) new GlideOptions().apply(options);
    }
}
