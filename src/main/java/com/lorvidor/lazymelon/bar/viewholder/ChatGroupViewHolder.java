/*
 * Caches the views of one chat-group row for a RecyclerView, resolving the same IDs the bar row
 * holder uses except the join button.
 */
package com.lorvidor.lazymelon.bar.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;

public class ChatGroupViewHolder extends RecyclerView.ViewHolder {

    public ImageView groupIcon;
    public TextView groupTitle;
    public TextView groupFocusNum;
    public TextView groupIntro;
    public RelativeLayout groupFirstLayout;
    public RelativeLayout groupSecondLayout;
    public RelativeLayout groupThirdLayout;

    /**
     * Each field is filled once here; if the inflated layout lacks an ID the matching field is
     * null and binding code must not touch it.
     */
    public ChatGroupViewHolder(View itemView) {
        super(itemView);
        this.groupIcon = itemView.findViewById(R.id.bar_search_iv_icon);
        this.groupTitle = itemView.findViewById(R.id.tv_bar_title);
        this.groupFocusNum = itemView.findViewById(R.id.tv_bar_focus_num);
        this.groupIntro = itemView.findViewById(R.id.tv_bar_intro);
        this.groupFirstLayout = itemView.findViewById(R.id.my_bars_rl_first);
        this.groupSecondLayout = itemView.findViewById(R.id.my_bars_rl_second);
        this.groupThirdLayout = itemView.findViewById(R.id.my_msg_rl_third);
    }
}
