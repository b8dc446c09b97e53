package uhuh.ugc.shark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * A two-thumb range slider over 0 to 100 for a subtitle's start and end. The thumbs keep at least
 * the minimum interval apart; listeners hear when a drag starts and stops.
 */
public class MultiSlider extends View {

    public interface OnTrackingChangeListener {
        void onStartTrackingTouch(MultiSlider multiSlider, SliderThumb thumb, int value);

        void onStopTrackingTouch(MultiSlider multiSlider, SliderThumb thumb, int value);
    }

    public class SliderThumb {
        private int min = 0;
        private int max = 100;
        private int value;
        private Drawable drawable;

        public int getValue() {
            return value;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            invalidate();
        }
    }

    private final SliderThumb[] thumbs = {new SliderThumb(), new SliderThumb()};
    private Drawable trackDrawable;
    private int minInterval;
    private OnTrackingChangeListener listener;
    private SliderThumb dragged;

    public MultiSlider(Context context) {
        super(context);
        thumbs[1].value = 100;
    }

    public SliderThumb getThumb(int index) {
        return thumbs[index];
    }

    public void setMinInerval(int minInterval) {
        this.minInterval = minInterval;
    }

    public void setTrackDrawable(Drawable trackDrawable) {
        this.trackDrawable = trackDrawable;
        invalidate();
    }

    public void setOnTrackingChangeListener(OnTrackingChangeListener listener) {
        this.listener = listener;
    }

    /** Sets a thumb's value, kept within its range and the minimum interval from the other. */
    public void setValue(int index, int value, boolean notify) {
        SliderThumb thumb = thumbs[index];
        int low = Math.max(thumb.min, index == 1 ? thumbs[0].value + minInterval : thumb.min);
        int high = Math.min(thumb.max, index == 0 ? thumbs[1].value - minInterval : thumb.max);
        thumb.value = Math.max(low, Math.min(value, high));
        invalidate();
    }

    private int usableWidth() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private int valueAt(float x) {
        return Math.round((x - getPaddingLeft()) * 100f / usableWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = Math.abs(value - thumbs[0].value) <= Math.abs(value - thumbs[1].value) ? thumbs[0] : thumbs[1];
                if (listener != null) listener.onStartTrackingTouch(this, dragged, dragged.value);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) setValue(dragged == thumbs[0] ? 0 : 1, value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    setValue(dragged == thumbs[0] ? 0 : 1, value, true);
                    if (listener != null) listener.onStopTrackingTouch(this, dragged, dragged.value);
                    dragged = null;
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft() + thumbs[0].value * usableWidth() / 100;
        int right = getPaddingLeft() + thumbs[1].value * usableWidth() / 100;
        if (trackDrawable != null) {
            trackDrawable.setBounds(left, 0, right, getHeight());
            trackDrawable.draw(canvas);
        }
        for (int i = 0; i < thumbs.length; i++) {
            Drawable d = thumbs[i].drawable;
            if (d == null) continue;
            int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : getHeight() / 2;
            int x = i == 0 ? left - w : right;
            d.setBounds(x, 0, x + w, getHeight());
            d.draw(canvas);
        }
    }
}
