/*
 * A RelativeLayout that always measures itself square, with its height taken from the measured
 * width whatever height the parent asks for.
 */
package com.zalretor.android.jarvis.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根据 width 确定 height
 */
public class HeightRelativeLayout extends RelativeLayout {

    public HeightRelativeLayout(Context context) {
        this(context, null);
    }

    public HeightRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeightRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns 0 for an UNSPECIFIED spec. The width found here is then passed to
        // super as an EXACTLY spec for both dimensions. A 400 px width therefore lays out children
        // in 400×400, and super records 400×400 as the final size.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        int size = getMeasuredWidth();
        int childWidthSize = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(childWidthSize, childWidthSize);
    }
}
