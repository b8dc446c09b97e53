/*
 * A FileProvider subclass for sharing image files, plus a check for Android N or later.
 */
package com.lorvidor.lazymelon.util.pick;

import android.os.Build;
import android.support.v4.content.FileProvider;

/**
 * 裁剪捕捉图片兼容处理
 */

public class ImageFileProvider extends FileProvider {

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
