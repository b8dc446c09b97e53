package com.lorvidor.lazymelon.ui.feed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The feed's vertical layout manager. The feed's rows change while the list lays out (a page
 * arrives, a row is dropped), which can leave RecyclerView asking for a row that is gone: that
 * layout pass is dropped instead of crashing, and the next one shows the rows as they are.
 */
public class FixedLinearLayoutManager extends LinearLayoutManager {

    public FixedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
