package com.zalretor.live.network.entity.stream;

/** The summary of an ended broadcast: duration, gifts, audience, profit and an optional notice. */
public class RoomStopResponse {

    private long live_duration;
    private long gift_num;
    private long audience_num;
    private Profit profit;
    private AlertInfo alert_info;

    public long getLive_duration() {
        return live_duration;
    }

    public long getGift_num() {
        return gift_num;
    }

    public long getAudience_num() {
        return audience_num;
    }

    public Profit getProfit() {
        return profit;
    }

    public AlertInfo getAlert_info() {
        return alert_info;
    }

    public static class Profit {
        private long diamond;

        public long getDiamond() {
            return diamond;
        }
    }

    public static class AlertInfo {
        private String title;
        private String description;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
