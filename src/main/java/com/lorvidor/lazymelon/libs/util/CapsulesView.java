package com.lorvidor.lazymelon.libs.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.bar.BarSearchAdapter;
import com.lorvidor.lazymelon.param.CategoryData;

import java.util.List;

/** A row of capsule labels, one per bar; a click reports the bar's id and position. */
public class CapsulesView extends LinearLayout {
    private BarSearchAdapter.OnSearchActionListener listener;

    public CapsulesView(Context context) {
        super(context);
    }

    public CapsulesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemSelectListener(BarSearchAdapter.OnSearchActionListener listener) {
        this.listener = listener;
    }

    public <T> void setLabels(List<T> labels, LabelConverter<T> converter) {
        removeAllViews();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            final T item = labels.get(i);
            final int position = i;
            TextView label = new TextView(getContext());
            label.setText(converter.convert(label, i, item));
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && item instanceof CategoryData) {
                        listener.onCategoryClick(((CategoryData) item).getCategoryId(), position);
                    }
                }
            });
            addView(label);
        }
    }

    public interface LabelConverter<T> {
        default CharSequence convert(TextView label, int position, T data) {
            return getLabelText(label, position, data);
        }

        default CharSequence getLabelText(TextView label, int position, T data) {
            return convert(label, position, data);
        }
    }
}
