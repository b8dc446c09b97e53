/*
 * Binds one leaderboard row below the top three: its place, correct answers, accuracy, coin count,
 * name and avatar.
 */
package com.zalretor.android.jarvis.rank;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;
import com.zalretor.android.jarvis.image.GlideUtils;

public class RankHolder extends RecyclerView.ViewHolder {
    TextView mTvRank;
    TextView mTvRankWinTime;
    TextView mTvRankWinRate;
    TextView mTvRankWinCoin;
    private final ImageView ivRankAvatar;
    private final TextView mTvRankName;

    public RankHolder(@NonNull View itemView) {
        super(itemView);
        mTvRank = itemView.findViewById(R.id.tv_rank);
        mTvRankWinTime = itemView.findViewById(R.id.tv_rank_win_time);
        mTvRankWinRate = itemView.findViewById(R.id.tv_rank_win_rate);
        mTvRankWinCoin = itemView.findViewById(R.id.tv_rank_win_coin);
        ivRankAvatar = itemView.findViewById(R.id.iv_rank_avatar);
        mTvRankName = itemView.findViewById(R.id.tv_rank_name);
    }

    public void initData(final PlayerInfo data, int position) {
        // The int sum is done before the string join, so position 0 shows 4; this matches
        // RankActivity, which hands the adapter the list from the fourth player on.
        mTvRank.setText(4 + position + "");
        mTvRankWinTime.setText(data.user_stat.right_cnt + "");
        // Accuracy is a truncated percentage: 7 right out of 9 answered gives 0.777… × 100 = 77.7,
        // shown as 77%. An answer_cnt of 0 yields NaN or infinity, which the int cast turns into 0
        // or Integer.MAX_VALUE.
        int rate = (int) (((float) data.user_stat.right_cnt / (float) data.user_stat.answer_cnt) *
                100);
        mTvRankWinRate.setText(rate + "%");
        mTvRankWinCoin.setText(data.getCoin() + "");
        mTvRankName.setText(data.user.getScreen_name());
        GlideUtils.loadAvatar(ivRankAvatar, data.user.getAvatar());
    }
}
