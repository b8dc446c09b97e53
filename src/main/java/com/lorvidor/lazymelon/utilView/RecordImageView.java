/*
 * Shows a background bitmap with recording-progress arcs painted over it. Each redraw copies the
 * background into a fresh ARGB_8888 bitmap through a shared Canvas. It then draws a coloured arc
 * from the top for elapsed time and a short white marker at the minimum recording point, and posts
 * setImageBitmap to the view's thread. The arcs appear only after setEndPointArc has run, and the
 * two time setters take effect at the next redraw.
 */
package com.lorvidor.lazymelon.utilView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalretor.android.jarvis.R;

@SuppressLint("AppCompatCustomView")
public class RecordImageView extends ImageView {
  /**
   * Both share the unit of setEndPointArc's argument; each is turned into degrees as value * 360 /
   * totalRecordTime.
   */
  float minRecordPoint = 2;
  float totalRecordTime = 60;
  private Bitmap backgroundBitmap;
  private Bitmap recordBitmap;
  private float strokeWidth = 6;
  private Canvas canvas = new Canvas();
  Float endPointArc;

  public RecordImageView(Context context) {
    super(context);
  }

  public RecordImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setBackgroundBitmap(Bitmap backgroundBitmap) {
    this.backgroundBitmap = backgroundBitmap;
    redraw();
  }

  public void redraw() {
    if (backgroundBitmap == null) {
      return;
    }
    recordBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth()
        , backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    canvas.setBitmap(recordBitmap);
    canvas.drawBitmap(backgroundBitmap, 0, 0, null);

    // endPointArc stays null until setEndPointArc runs, so until then only the background is
    // shown.
    if (null != endPointArc) {
      drawEndArc();
      drawMinRecordArc();
    }
    // Posting lets redraw be called off the UI thread, because setImageBitmap then runs on the
    // view's thread.
    post(new Runnable() {
      @Override
      public void run() {
        setImageBitmap(recordBitmap);
      }
    });
  }

  public void setEndPointArc(Float endPointArc) {
    // Converts elapsed time to degrees: 15 of 60 gives 15 * 360 / 60 = 90, a quarter circle.
    this.endPointArc = (endPointArc * 360) / totalRecordTime;
    redraw();
  }

  private void drawMinRecordArc() {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(strokeWidth);
    RectF rectF = new RectF(3, 3, backgroundBitmap.getWidth() - 3, backgroundBitmap.getHeight() - 3);
    canvas.drawArc(rectF, getMinRecordArc(), 3, false, paint);
  }

  public void setMinRecordPoint(float minRecordPoint) {
    this.minRecordPoint = minRecordPoint;
  }

  public void setTotalRecordTime(float totalRecordTime) {
    this.totalRecordTime = totalRecordTime;
  }

  private float getMinRecordArc() {
    // Start angle of the 3-degree marker, shifted by -90 so that zero is the top. With the
    // defaults 2 and 60 this is 12 - 90 = -78.
    return ((minRecordPoint * 360) / totalRecordTime) - 90;
  }

  private void drawEndArc() {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(getContext().getResources().getColor(R.color.v8_style_color));
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(strokeWidth);
    RectF rectF = new RectF(3, 3, backgroundBitmap.getWidth() - 3, backgroundBitmap.getHeight() - 3);
    canvas.drawArc(rectF, -90, endPointArc, false, paint);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }
}
