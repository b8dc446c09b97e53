/*
 * Draws a filled dot bullet in a fixed leading margin, only on the line where the span begins,
 * then puts back the paint's style and, when a bullet color is used, its color, so the following
 * text keeps its own paint.
 */
package com.zalretor.live.utils.html.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BulletSpan;

public class CircleBulletSpan extends BulletSpan
{
    /**
     * Static, so one path is shared by all instances; it is built on the first
     * hardware-accelerated draw as a circle of radius 6 around the origin.
     */
    private static Path circlePath = null;

    private final boolean useBulletColor;
    private final int bulletColor;

    public CircleBulletSpan()
    {
        super();
        this.bulletColor = 0;
        this.useBulletColor = false;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Every line, first or not, gets 15 * 1 + 10 = 25 pixels of margin.
        return 15 * 1 + 10;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout l) {
        // Wrapped lines after the first still get the margin but no dot.
        if (((Spanned) text).getSpanStart(this) == start) {
            Paint.Style prevStyle = p.getStyle();
            int prevColor = 0;

            if (useBulletColor) {
                prevColor = p.getColor();
                p.setColor(bulletColor);
            }

            p.setStyle(Paint.Style.FILL);

            if (c.isHardwareAccelerated()) {
                if (circlePath == null) {
                    circlePath = new Path();
                    circlePath.addCircle(0.0f, 0.0f, 6, Path.Direction.CW);
                }

                c.save();
                // Accelerated canvases draw the cached path after moving the origin to the bullet
                // centre, 5 pixels from x in the text direction and halfway down the line; other
                // canvases draw a radius-5 circle at that same point.
                c.translate(x + dir * 5, (top + bottom) / 2.0f);
                c.drawPath(circlePath, p);
                c.restore();
            } else {
                c.drawCircle(x + dir * 5, (top + bottom) / 2.0f, 5, p);
            }

            if (useBulletColor) {
                p.setColor(prevColor);
            }

            p.setStyle(prevStyle);
        }
    }
}
