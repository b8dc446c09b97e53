package com.zalretor.android.jarvis.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap encoding for the WeChat share thumbnails.
 */
final class ShareUtil {
    private ShareUtil() {
    }

    /**
     * PNG bytes of the bitmap, which is recycled afterwards when needRecycle is set.
     */
    static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
