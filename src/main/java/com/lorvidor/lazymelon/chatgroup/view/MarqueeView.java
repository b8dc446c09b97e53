package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Flips through one row per item, every three seconds; subclasses build the row of an item.
 * position is the index of the row being built.
 */
public abstract class MarqueeView<T> extends ViewFlipper {
    protected int position;

    public MarqueeView(Context context) {
        super(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    abstract View createView(T data);

    /** Replaces the rows with those of the items and starts flipping when there is more than one. */
    public void startWithList(List<? extends T> items) {
        stopFlipping();
        removeAllViews();
        if (items == null) {
            return;
        }
        for (position = 0; position < items.size(); position++) {
            addView(createView(items.get(position)));
        }
        setFlipInterval(3000);
        if (items.size() > 1) {
            startFlipping();
        }
    }
}
