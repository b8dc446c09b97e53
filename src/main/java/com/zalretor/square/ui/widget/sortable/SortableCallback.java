/*
 * Hooks the drag-sort touch helper calls to ask whether dragging is allowed, move an item and mark
 * the held cell.
 */
package com.zalretor.square.ui.widget.sortable;

import android.support.v7.widget.RecyclerView;

public interface SortableCallback {

    boolean isDragEnabled();

    boolean canDragItem(int position);

    void onItemMove(int fromPosition, int toPosition);

    void onItemSelectedChanged(RecyclerView.ViewHolder viewHolder, boolean isSelected);

}
