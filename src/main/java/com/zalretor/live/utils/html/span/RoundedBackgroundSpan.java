/*
 * Replaces its text range with monospace text at 92% of the surrounding size, drawn over a rounded
 * rectangle with corner radius 10 in the given or default colors. getSize measures the range and
 * stores its height and width in fields that draw then uses, so draw depends on getSize having run
 * for the same range. Both methods restore the paint's text size before returning.
 */
package com.zalretor.live.utils.html.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.style.ReplacementSpan;

public class RoundedBackgroundSpan extends ReplacementSpan {

    private static final int DEFAULT_BG_COLOR = Color.parseColor("#F4F4F5");
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#24292E");
    private Drawable background;

    //文字高度
    private int textHeight;

    //整体宽度
    private int textWidth;

    //文字颜色
    private int textColor;

    public RoundedBackgroundSpan() {
        this(DEFAULT_BG_COLOR, DEFAULT_TEXT_COLOR);
    }

    public RoundedBackgroundSpan(int bgColor, int textColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setCornerRadius(10f);
        this.background = drawable;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // Measured before the size is reduced, so the background height follows the full-size
        // font.
        textHeight= paint.getFontMetricsInt().descent-paint.getFontMetricsInt().ascent;
        float textSize=paint.getTextSize();
        paint.setTextSize(0.92f*textSize);
        paint.setTypeface(Typeface.MONOSPACE);
        float one_left = 16;
        float one_right = 16;
        float textFontPadding = 2;
        float bgPadding = 8;
        // Width is the reduced text plus 16 + 16 of side padding for the text and 8 on each side
        // for the background inset; text measuring 40 gives 40 + 32 + 16 = 88.
        textWidth = (int)(paint.measureText(charSequence, start, end)+(one_left+one_right)+bgPadding*2);
        if (fontMetricsInt != null) {
            fontMetricsInt.top = (int) (fontMetricsInt.top-textFontPadding);
            fontMetricsInt.bottom = (int) (fontMetricsInt.bottom+textFontPadding);
        }
        paint.setTextSize(textSize);
        return textWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int fontTop, int bottom, Paint paint) {
        //绘制圆角矩形
        float textSize=paint.getTextSize();
        paint.setTextSize(0.92f*textSize);
        paint.setTypeface(Typeface.MONOSPACE);

        float textBgPadding = 8;
        float textFontPadding = 2;
        float textHeightOffset = 1 - 0.92f;
        float textSpanValue = 0.5f;

        // The background is inset 8 pixels from both ends of the stored width and reaches 2 pixels
        // beyond the text height at top and bottom.
        background.setBounds((int)(x+textBgPadding), (int)(top-textFontPadding), (int)(x+textWidth-textBgPadding), (int)(top+textHeight+textFontPadding));
        background.draw(canvas);
        //绘制文字
        int oldColor = paint.getColor();
        paint.setColor(textColor);
        //画文本的起始位置（居左，X轴，左下角为（0，0））
        float xStart = x + textBgPadding + 16;
        //画文本的终点坐标Y轴
        float yEnd=fontTop-textHeight*textHeightOffset*textSpanValue;
        canvas.drawText(charSequence, start, end, xStart, yEnd, paint);
        paint.setColor(oldColor);
        paint.setTextSize(textSize);
    }

}
