/*
 * Holds the fetchRank response: the list of top players, which RankActivity reads through getTopN.
 */
package com.zalretor.android.jarvis.rank;

import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;

import java.util.List;

/**
 * 排名的bean
 */
public class Rank {
    private List<PlayerInfo> topN;

    public List<PlayerInfo> getTopN() {
        return topN;
    }

    public void setTopN(List<PlayerInfo> topN) {
        this.topN = topN;
    }
}
