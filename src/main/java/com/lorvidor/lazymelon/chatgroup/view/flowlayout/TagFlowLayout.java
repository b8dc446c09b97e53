package com.lorvidor.lazymelon.chatgroup.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A FlowLayout of tags the user selects by tapping. At most maxSelectCount stay selected: with a
 * limit of 1 a new tap moves the selection, with a larger limit taps past it are ignored.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private final Set<Integer> selected = new LinkedHashSet<>();
    private int maxSelectCount = -1;
    private OnSelectListener onSelectListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public Set<Integer> getSelectedList() {
        return new LinkedHashSet<>(selected);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = getView(adapter, i);
            final int position = i;
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(v, position);
                }
            });
            addView(tag);
        }
    }

    private <T> View getView(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void toggle(View tag, int position) {
        if (selected.remove(position)) {
            tag.setSelected(false);
        } else {
            if (maxSelectCount == 1 && selected.size() == 1) {
                int previous = selected.iterator().next();
                selected.clear();
                getChildAt(previous).setSelected(false);
            } else if (maxSelectCount > 0 && selected.size() >= maxSelectCount) {
                return;
            }
            selected.add(position);
            tag.setSelected(true);
        }
        if (onSelectListener != null) {
            onSelectListener.onSelected(getSelectedList());
        }
    }
}
