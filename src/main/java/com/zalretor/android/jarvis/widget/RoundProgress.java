/*
 * Draws a rounded rectangle filled with a diagonal gradient, with a border on top that shrinks as
 * a countdown runs out. endTime starts the countdown. Each onDraw measures the border path, draws
 * the share of it that matches the remaining time, and schedules another frame 30 ms later. Once
 * the time is up, only the fill is drawn and no further frames are scheduled.
 */
package com.zalretor.android.jarvis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.zalretor.android.jarvis.image.GlideUtils;

public class RoundProgress extends View {

    private Paint paint;
    private Paint paintBorder;
    /**
     * Corner radius in pixels, used for both axes of all four corners.
     */
    private int radius = 150;
    private float border = GlideUtils.dip2Px(2);
    private int percent;
    private PathMeasure pathMeasure;
    private Path path;
    private int total;
    private long endTime;

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setColor(Color.RED);

        paintBorder = new Paint();
        paintBorder.setColor(Color.parseColor("#FFF9B721"));
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(border);

        pathMeasure = new PathMeasure();
        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec);

        // The sizes are taken from the specs whatever their mode, so with wrap_content the view
        // fills the space the parent offers.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    public void setProgress(int percent) {
        this.percent = percent;
        invalidate();
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * t is in seconds. total holds the same span in milliseconds so onDraw can compare it with the
     * remaining time; for t 10, total is 10000.
     */
    public void endTime(int t) {
        this.endTime = System.currentTimeMillis() + t * 1000;
        this.total = t*1000;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawRect(canvas, paint);

        RectF rectF = new RectF();
        // Inset by half the stroke width because a stroke is centred on its path, which keeps the
        // whole border inside the view.
        rectF.left = border / 2;
        rectF.right = getMeasuredWidth() - border / 2;
        rectF.top = border / 2;
        rectF.bottom = getMeasuredHeight() - border / 2;
        Path p = new Path();
        p.addRoundRect(rectF, new float[]{radius, radius, radius, radius,
                radius, radius, radius, radius}, Path.Direction.CCW);
        pathMeasure.setPath(p, true);
        float length = pathMeasure.getLength();

        // Remaining milliseconds; at zero or below the border is skipped and no further frame is
        // requested.
        long t = endTime - System.currentTimeMillis();

        if (t > 0) {
            // Share of time left times the perimeter: 2500 ms into a 10000 ms countdown, 7500 ms
            // remain, so 0.75 of the length is drawn from the start of the path.
            float end = (t / (float)total) * length;

            Path borderSegment = new Path();
            pathMeasure.getSegment(0, end, borderSegment, true);
            canvas.drawPath(borderSegment, paintBorder);

            postInvalidateDelayed(30);
        }
    }

    /**
     * The fill is inset by the full border width, so it starts where the border stroke's inner
     * edge ends.
     */
    private void drawRect(Canvas canvas, Paint paint) {

        RectF rectF = new RectF();
        rectF.left = border;
        rectF.right = getMeasuredWidth() - border;
        rectF.top = border;
        rectF.bottom = getMeasuredHeight() - border;
        Path p = new Path();
        p.addRoundRect(rectF, new float[]{radius, radius, radius, radius,
                radius, radius, radius, radius}, Path.Direction.CCW);

        // The gradient runs from the view's top-left corner to the fill's bottom-right corner and
        // holds its end colours beyond that line.
        LinearGradient lg = new LinearGradient(0, 0, rectF.right, rectF.bottom,
                Color.parseColor("#FFE95C0D"), Color.parseColor("#FFF32B61"),
                Shader.TileMode.CLAMP);
        paint.setShader(lg);
        canvas.drawPath(p, paint);
    }
}
