/*
 * Decodes image files at reduced resolution, encodes bitmaps as Base64 JPEG text and writes
 * bitmaps to JPEG files. decodeSampled decodes twice: a bounds-only pass fills the source size,
 * calculateInSampleSize turns that size into a power-of-reduction against a 480×800 target, and a
 * second pass decodes the real pixels.
 */
package com.lorvidor.lazymelon.commonlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    public static Bitmap decodeSampled(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight. The returned
        // bitmap is discarded.
        BitmapFactory.decodeFile(path,options);

        options.inSampleSize = calculateInSampleSize(options,480,800);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path,options);
    }

    /**
     * Takes the rounded ratio of each dimension to its target and keeps the smaller one, so the
     * side closest to its target is not shrunk too far. For example, a 1080×1920 image against
     * 480×800 gives width round(2.25)=2 and height round(2.4)=2, so the sample size is 2. Images
     * within the target on both sides return 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 40. NO_WRAP yields a single line without line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    public static void saveBitmap(Bitmap bitmap,String path){
        File file = new File(path);

        // Try-with-resources closes the stream even if compress fails. An IOException is only
        // printed, so the caller gets no sign that the file was not written.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,bos);
            bos.flush();
            bos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
