/*
 * Saves a bitmap as a PNG file on external storage and tells the media scanner about it; of the
 * ShareModule operations, only the gallery one does any work, and the rest are empty or return
 * null. onShareImg2Gallery writes the file on the RxJava io scheduler and hands the resulting File
 * to the caller's observer on the Android main thread. It then broadcasts the file's Uri so
 * gallery apps can index it. The bitmap is recycled once the write has been attempted, so callers
 * must not reuse it.
 */
package com.zalretor.android.jarvis.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存图片到相册
 **/
public final class GalleryModule implements ShareModule {

    /**
     * Application context supplied by ShareManager.attach; used for the fallback cache directory
     * and for the scanner broadcast.
     */
    private Context context;

    GalleryModule(Context context) {
        this.context = context;
    }

    @Override
    public void register() {

    }

    /**
     * Each call yields a new file named by a fixed prefix plus the current time in milliseconds,
     * e.g. a clock of 1000 gives the prefix followed by "1000.png".
     */
    private File genGalleryFile() {
        File galleryDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // Falls back to the app's external cache directory when the public Pictures directory is
        // unavailable.
        if (galleryDir == null) {
            galleryDir = context.getExternalCacheDir();
        }

        return new File(galleryDir,
                "shengdoushi_share" + System.currentTimeMillis() + ".png");
    }

    @Override
    public <T> void onAuth(@NonNull Observer<T> onObserver) {

    }

    @Override
    public <T> void onShareImg(@NonNull Observer<T> onObserver, @NonNull Bitmap bitmap) {

    }

    @Override
    public <T> void onShareImg2Moment(@NonNull Observer<T> onObserver, @NonNull Bitmap bitmap) {

    }

    /**
     * The observer is cast to accept a File, so callers must pass an Observer whose type is File;
     * a RuntimeException thrown while saving reaches it through onError instead of onNext.
     */
    @Override
    public <T> void onShareImg2Gallery(@NonNull Observer<T> observer, @NonNull final Bitmap bitmap) {
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) throws Exception {
                // save file
                File file = genGalleryFile();
                saveImageToGallery(bitmap, file);

                e.onNext(file);
                e.onComplete();

                // The broadcast runs on the io thread after the observer has been sent the file
                // and completion.
                Uri uri = Uri.fromFile(file);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer<? super File>) observer);
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores the quality value of 80.
     */
    private void saveImageToGallery(Bitmap bmp, File file) {
        // 首先保存图片
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Wrapping in an unchecked exception lets it escape the emitter's subscribe method, so
            // Observable.create delivers it as onError.
            throw new RuntimeException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            // Runs on every path, including failures, so the caller's bitmap is unusable after
            // this call.
            bmp.recycle();
        }
    }

    /**
     * No SDK object exists for the gallery, so both accessors return null.
     */
    @Override
    public <T> T getShareSdkClient() {
        return null;
    }

    @Override
    public <Q> Q getShareCallback() {
        return null;
    }
}
