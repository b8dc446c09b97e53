/*
 * Queries drag permission and placeholder cells, and receives moves and selection changes during
 * drag reordering.
 */
package com.lorvidor.lazymelon.square_ugc.view.sortable;

import android.support.v7.widget.RecyclerView;

public interface DragCallback {
    boolean isDragEnabled();

    boolean isPlusPosition(int position);

    void onItemMoved(int fromPosition, int toPosition);

    void onItemSelectedChanged(RecyclerView.ViewHolder viewHolder, boolean isSelected);
}
