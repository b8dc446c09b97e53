/*
 * An ImageSpan whose draw centres the drawable vertically on the text line instead of using the
 * passed alignment, which draw never reads.
 */
package com.zalretor.live.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable b, int verticalAlignment) {
        super(b,verticalAlignment);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start,
                     int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Midpoint of the glyph box minus half the drawable height; e.g. y=100, ascent=-40,
        // descent=10 gives (110+60)/2=85, and a 30px-tall drawable is drawn from 70 to 100.
        int transY = ((y + fm.descent + y + fm.ascent)/2
                - drawable.getBounds().bottom/2);

        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
