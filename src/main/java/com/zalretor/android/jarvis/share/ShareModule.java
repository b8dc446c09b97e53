/*
 * Contract each share target implements: ShareManager calls register once after creating it, then
 * one of the on* methods with an Observer that receives the result, while implementations leave
 * unsupported operations empty.
 */
package com.zalretor.android.jarvis.share;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import io.reactivex.Observer;

/**
 * 分享
 **/
public interface ShareModule {

    void register();

    <T> void onAuth(@NonNull Observer<T> observer);

    <T> void onShareImg(@NonNull Observer<T> observer, @NonNull Bitmap bitmap);

    <T> void onShareImg2Moment(@NonNull Observer<T> observer, @NonNull Bitmap bitmap);

    <T> void onShareImg2Gallery(@NonNull Observer<T> observer, @NonNull Bitmap bitmap);

    <T> T getShareSdkClient();

    <Q> Q getShareCallback();
}
