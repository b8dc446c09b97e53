/*
 * Adds offsets for a staggered grid: each item gets a bottom gap of spacing dp converted to
 * pixels, and items in odd spans also get that gap on their left.
 */
package com.lorvidor.lazymelon.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.View;

public class StaggeredDividerItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private Context context;

    public StaggeredDividerItemDecoration(Context context, int spacing) {
        this.context = context;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int column = params.getSpanIndex();
        int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing,
                context.getResources().getDisplayMetrics()));

        // Only span parity is checked: with a 16 px margin, span 0 gets left 0 and span 1 gets
        // left 16, and a third span would get left 0 again.
        if (column % 2 == 0) {
            outRect.left = 0;
        } else {
            outRect.left = margin;
        }
        outRect.bottom = margin;

    }
}
