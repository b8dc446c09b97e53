/*
 * Draws an inline image vertically centred in its text line and widens the line's font metrics so
 * the image fits. getSize runs first during layout to set the line's ascent and descent from the
 * drawable's bounds and the paint's font height; draw then centres the image between the line's
 * top and bottom.
 */
package com.lorvidor.lazymelon.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Treats bounds.bottom as the image height: a line from top 0 to bottom 60 with a 40-pixel
        // image gives center 10, so the image covers 10 to 50.
        int center = (bottom - top - drawable.getBounds().bottom) / 2;
        canvas.translate(x, top + center);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int halfDrHeight = (rect.bottom - rect.top) / 2;
            int quarterFontHeight = fontHeight / 4;
            // A 40-pixel image with a 32-pixel font gives half 20 and quarter 8, so ascent -28 and
            // descent 12.
            int below = halfDrHeight - quarterFontHeight;
            // image centred a quarter font height above the baseline
            fm.ascent = -(halfDrHeight + quarterFontHeight);
            fm.top = fm.ascent;
            fm.bottom = below;
            fm.descent = below;
        }
        // The span's advance width is the drawable's right edge.
        return rect.right;
    }

    protected CenteredImageSpan() {
        super((Bitmap) null);
    }
}
