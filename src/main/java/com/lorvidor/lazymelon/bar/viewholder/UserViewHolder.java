/*
 * Caches the views of one user row for a RecyclerView: icon, title, focus number, join button and
 * three layouts, found by the same IDs the bar row uses but with no intro text.
 */
package com.lorvidor.lazymelon.bar.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;

public class UserViewHolder extends RecyclerView.ViewHolder {

    public ImageView userIcon;
    public TextView userTitle;
    public TextView userFocusNum;
    public TextView userJoinButton;
    public RelativeLayout userFirstLayout;
    public RelativeLayout userSecondLayout;
    public RelativeLayout userThirdLayout;

    /**
     * Lookups happen once per holder; RecyclerView then reuses the holder for other positions, so
     * binding must reset every field's content rather than assume a fresh view.
     */
    public UserViewHolder(View itemView) {
        super(itemView);
        this.userIcon = itemView.findViewById(R.id.bar_search_iv_icon);
        this.userTitle = itemView.findViewById(R.id.tv_bar_title);
        this.userFocusNum = itemView.findViewById(R.id.tv_bar_focus_num);
        this.userJoinButton = itemView.findViewById(R.id.tv_bar_btn_join);
        this.userFirstLayout = itemView.findViewById(R.id.my_bars_rl_first);
        this.userSecondLayout = itemView.findViewById(R.id.my_bars_rl_second);
        this.userThirdLayout = itemView.findViewById(R.id.my_msg_rl_third);
    }
}
