/*
 * Text field that retries measuring, gravity and text setting with plain text when the framework
 * throws ArrayIndexOutOfBoundsException. It passes each text change on to a list of listeners. It
 * also tells optional single listeners about Back key releases and about size changes after the
 * first layout.
 */
package com.zalretor.emoji.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.zalretor.emoji.callback.InputChangeListener;

import java.util.List;

public class EmojiEditText extends AppCompatEditText {
    private List<InputChangeListener> textWatchers;
    BackKeyListener backKeyListener;
    SizeChangedListener sizeChangedListener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // toString drops any spans, so the second measure runs on unstyled text; if that also
        // throws, the exception goes to the caller.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            // reset to plain text and retry
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An old height of zero marks the first layout, so the listener hears only later resizes:
        // 0 to 120 is skipped, 120 to 80 is reported.
        if (oldh > 0 && sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException e) {
            setText(getText().toString());
            super.setGravity(gravity);
        }
    }

    /**
     * On failure it retries with a plain String through setText(CharSequence), which comes back
     * through this override with the current buffer type.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            super.setText(text, type);
        } catch (ArrayIndexOutOfBoundsException e) {
            this.setText(text.toString());
        }
    }

    public EmojiEditText(Context context) {
        this(context, null);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * Declared final so subclasses cannot skip the listener loop; each listener gets this view
     * plus the framework arguments, and a null list means no listener is called.
     */
    @Override
    protected final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (textWatchers == null) {
            return;
        }
        for (InputChangeListener watcher : textWatchers) {
            watcher.onTextChanged(this, text, start, lengthBefore, lengthAfter);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Runs for every key event before the input method gets it; the listener is told only
        // once per Back press, on its up event, and the event still goes on to default handling.
        if (backKeyListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            backKeyListener.onBackKey();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setOnBackKeyClickListener(BackKeyListener listener) {
        this.backKeyListener = listener;
    }

    public void setOnSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    public interface BackKeyListener {
        void onBackKey();
    }

    public interface SizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

}
