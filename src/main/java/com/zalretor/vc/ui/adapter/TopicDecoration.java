/*
 * Spaces RecyclerView items by position: every item after the first two gets a 15dp gap above it,
 * odd positions get 5dp on the left and even positions 5dp on the right. In a grid of two per row
 * with even positions on the left, this leaves 10dp between the columns.
 */
package com.zalretor.vc.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvidor.lazymelon.commonlib.DisplayUtil;

public class TopicDecoration extends RecyclerView.ItemDecoration {

    private int topOffset;
    private int sideOffset;

    public TopicDecoration(Context context) {
        topOffset = DisplayUtil.dp2px(context, 15f);
        sideOffset = DisplayUtil.dp2px(context, 5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Positions 0 and 1 form the first row, so only later rows get the top gap; position 3,
        // for example, gets top 15dp and left 5dp.
        if (parent.getChildLayoutPosition(view) > 1){
            outRect.top = topOffset;
        }

        if ((parent.getChildLayoutPosition(view) & 1) != 0) { // 奇数
            outRect.left = sideOffset;
        } else {
            outRect.right = sideOffset;
        }
    }

}
