package com.lorvidor.lazymelon.network.user;

import com.google.gson.annotations.SerializedName;

/**
 * A user's flowers: this week's figures and the total received.
 */
public class UserFlowerInfoRsp {
    @SerializedName("weekly_flower")
    private WeeklyFlower weeklyFlower;
    @SerializedName("total_flower")
    private int totalFlower;

    public WeeklyFlower getWeeklyFlower() {
        return weeklyFlower;
    }

    public int getTotalFlower() {
        return totalFlower;
    }

    /**
     * This week's rank among users, flowers received, and the share of users passed (in percent).
     */
    public static class WeeklyFlower {
        @SerializedName("rank")
        private int rank;
        @SerializedName("total")
        private int total;
        @SerializedName("percent")
        private float percent;

        public int getRank() {
            return rank;
        }

        public int getTotal() {
            return total;
        }

        public float getPercent() {
            return percent;
        }
    }
}
