package com.zalretor.live.network.entity.event;

public class GiftEvent {


    public GiftEvent() {
    }

    public GiftEvent(boolean showContributeRank) {
        this.showContributeRank = showContributeRank;
    }

    private boolean showContributeRank;

    public boolean isShowContributeRank() {
        return showContributeRank;
    }

    public void setShowContributeRank(boolean showContributeRank) {
        this.showContributeRank = showContributeRank;
    }
}
