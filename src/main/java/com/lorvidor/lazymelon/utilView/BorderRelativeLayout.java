package com.lorvidor.lazymelon.utilView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that draws a border of the given stroke width over its edges.
 */
public class BorderRelativeLayout extends RelativeLayout {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BorderRelativeLayout(Context context) {
        this(context, null);
    }

    public BorderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        setWillNotDraw(false);
    }

    public void setBorderStrokeWidth(float width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (borderPaint.getStrokeWidth() > 0) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }
    }
}
