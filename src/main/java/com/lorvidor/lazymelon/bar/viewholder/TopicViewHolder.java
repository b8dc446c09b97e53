/*
 * Caches the views of one topic row, namely its order, title and look-number texts plus the
 * enclosing LinearLayout, each found once by ID when the holder is created.
 */
package com.lorvidor.lazymelon.bar.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;

public class TopicViewHolder extends RecyclerView.ViewHolder {

    public TextView topicOrder;
    public TextView topicTitle;
    public TextView topicLookNum;
    public LinearLayout topicAllLayout;

    public TopicViewHolder(View view) {
        super(view);
        this.topicOrder = view.findViewById(R.id.tv_bar_search_topic_order);
        this.topicTitle = view.findViewById(R.id.tv_bar_search_topic_title);
        this.topicLookNum = view.findViewById(R.id.tv_bar_search_look_num);
        // The enclosing layout is held apart from its texts so binding code can treat the whole
        // row as one view.
        this.topicAllLayout = view.findViewById(R.id.bar_search_topic_all);
    }
}
