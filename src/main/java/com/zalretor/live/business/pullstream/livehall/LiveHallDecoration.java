/*
 * Gives every grid item the same offsets: 2 dp on the left and right and 4 dp below, converted to
 * pixels once in the constructor. The superclass call zeroes the rect first, so the top offset
 * stays 0.
 */
package com.zalretor.live.business.pullstream.livehall;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvidor.lazymelon.commonlib.DensityUtil;

/**
 * 直播大厅列表项间距
 */
public class LiveHallDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    private int bottomSpacing;

    public LiveHallDecoration(Context context) {
        spacing = DensityUtil.dipToPx(context, 2);
        bottomSpacing = DensityUtil.dipToPx(context, 4);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = bottomSpacing;
    }

}
