/*
 * Base holder for both cell types. photoView is found by a shared id and is null in a layout
 * without that id, a case the drag callback checks.
 */
package com.lorvidor.lazymelon.square_ugc.view.sortable;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zalretor.android.jarvis.R;

public abstract class SortableViewHolder extends RecyclerView.ViewHolder {

    protected ImageView photoView;

    public SortableViewHolder(View itemView) {
        super(itemView);
        photoView = (ImageView) itemView.findViewById(R.id.iv_item_nine_photo_img);
    }

}
