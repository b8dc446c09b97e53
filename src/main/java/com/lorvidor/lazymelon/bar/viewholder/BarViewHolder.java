/*
 * Holds the views of one bar row in a RecyclerView list, looking each child up once by ID in the
 * constructor so binding code can set the icon, title, focus number, intro and join button through
 * public fields.
 */
package com.lorvidor.lazymelon.bar.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;

public class BarViewHolder extends RecyclerView.ViewHolder {

    public ImageView barIcon;
    public TextView barTitle;
    public TextView barFocusNum;
    public TextView barIntro;
    public TextView barJoinButton;
    public RelativeLayout barFirstLayout;
    public RelativeLayout barSecondLayout;
    public RelativeLayout barThirdLayout;

    /**
     * Any ID absent from the inflated layout leaves its field null, so the item layout must carry
     * all eight IDs, including the third layout under my_msg_rl_third.
     */
    public BarViewHolder(View view) {
        super(view);
        this.barIcon = view.findViewById(R.id.bar_search_iv_icon);
        this.barTitle = view.findViewById(R.id.tv_bar_title);
        this.barFocusNum = view.findViewById(R.id.tv_bar_focus_num);
        this.barIntro = view.findViewById(R.id.tv_bar_intro);
        this.barJoinButton = view.findViewById(R.id.tv_bar_btn_join);
        this.barFirstLayout = view.findViewById(R.id.my_bars_rl_first);
        this.barSecondLayout = view.findViewById(R.id.my_bars_rl_second);
        this.barThirdLayout = view.findViewById(R.id.my_msg_rl_third);
    }
}
