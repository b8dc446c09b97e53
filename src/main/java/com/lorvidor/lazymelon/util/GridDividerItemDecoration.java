/*
 * Adds RecyclerView item offsets for a grid. The first adapter position gets a zero top offset and
 * nothing else. Every other item gets a bottom gap of spacing dp converted to pixels, and
 * FrameLayout items also get half that gap on one side, chosen by span parity.
 */
package com.lorvidor.lazymelon.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.DensityUtil;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private Context context;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = DensityUtil.dp2px(MainApplication.getInstance(), 0.0F);
            return;
        }

        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing,
                parent.getContext().getResources().getDisplayMetrics()));
        if (view instanceof FrameLayout)
        {

            // Span parity picks the side: with a 16 px margin, an even span index sets right = 8
            // and an odd one sets left = 8, so two neighbouring spans are 16 px apart.
            int column = params.getSpanIndex();
            if (column % 2 == 0) {
                outRect.right = margin / 2;
            } else {
                outRect.left = margin / 2;
            }
        }
        outRect.bottom = margin;
    }
}
