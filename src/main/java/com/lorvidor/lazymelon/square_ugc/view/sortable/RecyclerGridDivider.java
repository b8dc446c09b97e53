package com.lorvidor.lazymelon.square_ugc.view.sortable;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Puts the same gap (in px) on every side of each grid cell. */
public class RecyclerGridDivider extends RecyclerView.ItemDecoration {

    private final int spacing;

    private RecyclerGridDivider(int spacing) {
        this.spacing = spacing;
    }

    public static RecyclerGridDivider ofSpacing(int spacing) {
        return new RecyclerGridDivider(spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
