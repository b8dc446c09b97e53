/*
 * Caches the single title TextView of a title row so the adapter can set its text without a fresh
 * lookup.
 */
package com.lorvidor.lazymelon.bar.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;

public class TitleViewHolder extends RecyclerView.ViewHolder {

    public TextView showTitle;

    public TitleViewHolder(View view) {
        super(view);
        this.showTitle = view.findViewById(R.id.bar_search_show_title);
    }
}
