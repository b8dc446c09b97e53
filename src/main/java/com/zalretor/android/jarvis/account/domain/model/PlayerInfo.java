package com.zalretor.android.jarvis.account.domain.model;

import com.zalretor.android.lib.jarvis.api.UserBean;

/**
 * A player's profile with the game statistics the server keeps for them.
 */
public class PlayerInfo {
    public UserBean user;
    public UserStat user_stat;
    /** Coins won, as the rank lists them. */
    private int coin;

    public int getCoin() {
        return coin;
    }

    public static class UserStat {
        /** Games answered. */
        public int answer_cnt;
        /** Answers that were right. */
        public int right_cnt;
        /** Share of right answers, 0 to 1. */
        public double accuracy;
        /** Percent of players this player is ahead of, or the place in one game's result. */
        public int rank;
    }
}
