package com.zalretor.live.utils.image;

import android.graphics.Bitmap;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.zalretor.libs.glide.GlideApp;

/** Loads an image url into a bitmap, blocking: callers run it off the main thread. */
public class BitmapLoader {

    public static Bitmap load(String url) throws Exception {
        return GlideApp.with(AppContextHolder.getAppContext()).asBitmap().load(url).submit().get();
    }
}
