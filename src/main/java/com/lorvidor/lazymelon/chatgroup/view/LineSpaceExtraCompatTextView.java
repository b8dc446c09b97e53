package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.lorvidor.lazymelon.chatgroup.IGetLineSpaceExtra;

/**
 * A text view that drops the line spacing some Android versions add under the last line, so a
 * message bubble ends at its text.
 */
public class LineSpaceExtraCompatTextView extends AppCompatTextView implements IGetLineSpaceExtra {
    private final Rect lastLineBounds = new Rect();

    public LineSpaceExtraCompatTextView(Context context) {
        super(context);
    }

    public LineSpaceExtraCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - getSpaceExtra());
    }

    /** The spacing below the last line's text, in pixels (0 when there is no layout yet). */
    @Override
    public int getSpaceExtra() {
        if (getLayout() == null || getLineCount() == 0) {
            return 0;
        }
        int last = getLineCount() - 1;
        getLineBounds(last, lastLineBounds);
        int textBottom = getLayout().getLineBaseline(last) + getPaint().getFontMetricsInt().descent + getPaddingTop();
        return Math.max(0, lastLineBounds.bottom - textBottom);
    }
}
