/*
 * Adds 5 dp of space below every item and no other offset, so the gap stays the same whatever the
 * item's position or the list's size.
 */
package com.zalretor.live.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvidor.lazymelon.commonlib.DensityUtil;

public class CommentItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, DensityUtil.dpToPx(view.getContext(), 5f));
    }
}
