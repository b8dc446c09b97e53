/*
 * Gives the items of a horizontal list their left and right spacing by layout position: 10 dp at
 * the start, 15 dp between items, and 10 dp closing the end.
 */
package com.zalretor.live.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvidor.lazymelon.commonlib.DensityUtil;

public class DefaultCommentDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the last item also gets a right offset; when the list holds one item, position 0
        // equals count and the first branch wins, so it gets no right offset.
        int count = parent.getAdapter().getItemCount() - 1;
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.set(DensityUtil.dpToPx(view.getContext(), 10f), 0, 0, 0);
        } else if (parent.getChildLayoutPosition(view) == count) {
            outRect.set(DensityUtil.dpToPx(view.getContext(), 10f), 0, DensityUtil.dpToPx(view.getContext(), 10f), 0);
        } else {
            outRect.set(DensityUtil.dpToPx(view.getContext(), 15f), 0, 0, 0);
        }
    }
}
