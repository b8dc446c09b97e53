/*
 * Draws a white ring progress indicator: an arc sized by the percentage that runs clockwise from
 * the top, with the percentage text centred inside it. setProgress stores the value and its sweep
 * angle, then requests a redraw through postInvalidate, which may be called from any thread.
 */
package com.lorvidor.lazymelon.utilView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorvidor.lazymelon.commonlib.DensityUtil;

public class PublishProgressView extends View {

  Paint strokePaint;
  Paint textPaint;
  int progress;
  float sweepAngle;

  public PublishProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaints();
  }

  public PublishProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  public PublishProgressView(Context context) {
    super(context);
    initPaints();
  }

  public void initPaints() {
    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setColor(Color.WHITE);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(3);

    textPaint = new Paint();
    textPaint.setStrokeWidth(3);
    textPaint.setTextSize(DensityUtil.spToPx(getContext(), 12.0F));
    textPaint.setColor(Color.WHITE);
    textPaint.setTextAlign(Paint.Align.LEFT);
  }

  public void setProgress(int progress) {
    this.progress = progress;
    // Progress is read as a percentage: 25 gives 360 * 25 / 100 = 90 degrees, a quarter circle.
    // Values outside 0 to 100 pass through unchanged.
    sweepAngle = 360f * progress / 100;
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Inset by 3 px on each side so the 3 px stroke stays inside the view bounds.
    RectF rectF =
        new RectF(3, 3, getWidth() - 3, getHeight() - 3);
    // -90 starts the arc at twelve o'clock, and a positive sweep runs clockwise.
    canvas.drawArc(rectF, -90, sweepAngle, false, strokePaint);

    String str = progress + "%";
    Rect rect = new Rect();
    textPaint.getTextBounds(str, 0, str.length(), rect);
    Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
    // Centres the text vertically. top is negative, so bottom - top is the font height, and
    // subtracting top moves from the top of that box down to the baseline.
    int baseline =
        (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
    canvas.drawText(str, getMeasuredWidth() / 2 - rect.width() / 2, baseline, textPaint);
  }
}
