package com.lorvidor.lazymelon.uikit.skeleton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A placeholder drawn from a layout: the layout is inflated and laid out at the drawable's size,
 * and every leaf view becomes a grey rounded block at its place.
 */
public class SkeletonDrawable extends Drawable {
    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View layout;
    private int layoutRes;

    public SkeletonDrawable(Context context) {
        this.context = context;
        paint.setColor(0xFFEEEEEE);
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        layout = null;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        layout = null;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (layoutRes == 0 || bounds.isEmpty()) {
            return;
        }
        if (layout == null) {
            layout = LayoutInflater.from(context).inflate(layoutRes, null);
            layout.measure(View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY));
            layout.layout(0, 0, bounds.width(), bounds.height());
        }
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        drawLeaves(canvas, layout, 0, 0);
        canvas.restore();
    }

    private void drawLeaves(Canvas canvas, View view, int left, int top) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                drawLeaves(canvas, group.getChildAt(i), left + view.getLeft(), top + view.getTop());
            }
            return;
        }
        float radius = 4 * context.getResources().getDisplayMetrics().density;
        canvas.drawRoundRect(new RectF(left + view.getLeft(), top + view.getTop(),
                left + view.getRight(), top + view.getBottom()), radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
