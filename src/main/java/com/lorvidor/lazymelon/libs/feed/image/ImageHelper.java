/*
 * Produces bitmaps in three independent ways: copying what a view currently draws, encoding a
 * string as a black-and-white QR code with ZXing, and drawing a watermark onto a background. The
 * methods share no state and can be called in any order. Each returns null when its input is empty
 * or the work fails.
 */
package com.lorvidor.lazymelon.libs.feed.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lorvidor.lazymelon.commonlib.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class ImageHelper {
    /**
     * 裁剪View的时候，不需要传入宽高。
     */
    public Bitmap captureView(View view) {
        // Focus and pressed states are dropped first so their highlight is not painted into the
        // capture.
        view.clearFocus();
        view.setPressed(false);

        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        // A zero background color builds the cache with a transparent background; the old color is
        // kept so both exit paths can restore it.
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);

        // A cache the view already holds was drawn with its non-zero color, so it is dropped
        // before rebuilding.
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();

        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
            return null;
        }

        // The cache bitmap belongs to the view and destroyDrawingCache below releases it, so the
        // caller gets a separate copy made first.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * @Description 生成二维码图片
     * @Param content地址 , width宽度 , height高度
     */
    public Bitmap createQrCode(String url, int width, int height) {
        try {
            // Null or empty content returns null without calling the encoder.
            if (url == null || "".equals(url)) {
                return null;
            }
            // 配置参数
            Map<EncodeHintType, Object> hashmap = new HashMap<>();
            // UTF-8 lets non-ASCII content encode, level H gives the highest error correction, and
            // margin 1 keeps a one-module quiet zone.
            hashmap.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hashmap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hashmap.put(EncodeHintType.MARGIN, 1);
            // 生成二维码矩阵信息
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hashmap);
            // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[width * height];
            // Pixels are stored row by row, so with width 200 the module at x 3, y 2 lands at
            // index 2*200+3 = 403; set modules become opaque black, the rest opaque white.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // 记录黑块信息
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // 通过像素数组生成bitmap,具体参考api
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // An encoding failure is only printed, and the method then falls through to return
            // null.
            e.printStackTrace();
        }
        return null;
    }



    public Bitmap drawWatermark(Context context,Bitmap bg_bitmap, Bitmap wat_bitmap) {


        int bg_wT = bg_bitmap.getWidth();
        int bg_hT = bg_bitmap.getHeight();

        int wat_wT = wat_bitmap.getWidth();
        int wat_hT = wat_bitmap.getHeight();

        // A zero width or height on either bitmap returns null before anything is allocated.
        if(bg_wT==0||bg_hT==0||wat_bitmap.getWidth()==0||wat_hT==0){
            return null;
        }

        Bitmap result = Bitmap.createBitmap(bg_wT, bg_hT, Bitmap.Config.ARGB_8888);
        Bitmap output = null;
        Canvas canvas = null;

        try {
            canvas = new Canvas(result);
            canvas.drawBitmap(bg_bitmap, 0, 0, null);
            // The watermark is centred horizontally; its top is the background height minus half
            // the watermark height, a seventh of the background height and 46dp. For a 1000x1400
            // background, a 200x200 watermark and 46dp = 138px, that is x 400, y 1400-100-200-138
            // = 962, using integer division.
            canvas.drawBitmap(wat_bitmap, (bg_wT - wat_wT)/2,
                    bg_hT - wat_hT / 2 - bg_hT / 7- DensityUtil.dp2px(context,46)
                    , null);
            canvas.save();
            canvas.restore();
            // output is set only after drawing finishes, so an exception leaves it null and null
            // is returned.
            output = result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;

    }
}
