package com.zalretor.live.network.entity.score;

import java.util.List;

public class RoomRankResponse {

    private List<Rank> rank_data;
    private SelfRank user_rank;

    public List<Rank> getRank_data() {
        return rank_data;
    }

    public void setRank_data(List<Rank> rank_data) {
        this.rank_data = rank_data;
    }

    public SelfRank getUser_rank() {
        return user_rank;
    }

    public void setUser_rank(SelfRank user_rank) {
        this.user_rank = user_rank;
    }
}
