/*
 * Draws an image span centred vertically on its text line. The midpoint between ascent and descent
 * around the baseline y is found, half of the drawable's bounds bottom is subtracted from it, and
 * the canvas is translated to that point for the draw.
 */
package com.zalretor.vc.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {

        Drawable imgDrawable = getDrawable();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

        // center the drawable vertically on the text line
        int transY = (y + fontMetricsInt.descent + y + fontMetricsInt.ascent)
                / 2 - (imgDrawable.getBounds().bottom / 2);

        // For example, with y=40, ascent=-30, descent=10 and bounds bottom 20, the midpoint is 30
        // and transY is 20; save and restore undo the translation for whatever is drawn next.
        canvas.save();
        canvas.translate(x, transY);
        imgDrawable.draw(canvas);
        canvas.restore();
    }
}
