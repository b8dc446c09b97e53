package com.zalretor.android.jarvis.section.room;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar that fills from the left as the time left for an answer runs: progress out of mTotalProgress.
 */
public class AudioProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTotalProgress = 100;
    private long progress;

    public AudioProgressView(Context context) {
        this(context, null);
    }

    public AudioProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFD100);
    }

    public void setmTotalProgress(int totalProgress) {
        this.mTotalProgress = totalProgress;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTotalProgress <= 0) {
            return;
        }
        float fraction = Math.min(1f, Math.max(0f, progress / (float) mTotalProgress));
        canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), paint);
    }
}
