/*
 * Base holder for the grid's cells; it looks up the cell's image by id so drag selection can tint
 * it, and the field stays null if the layout lacks that id, which the drag callback checks.
 */
package com.zalretor.square.ui.widget.sortable;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zalretor.android.jarvis.R;

public abstract class SortableViewHolder extends RecyclerView.ViewHolder {
    protected ImageView imageView;

    public SortableViewHolder(View v) {
        super(v);
        imageView = (ImageView) v.findViewById(R.id.iv_item_nine_photo_img);
    }
}
