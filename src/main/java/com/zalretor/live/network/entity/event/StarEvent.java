package com.zalretor.live.network.entity.event;

import com.zalretor.live.widget.user.star.StarView;

/**
 * A star clicked in a comment row, with the status it was clicked in.
 */
public class StarEvent {

    private StarView starView;
    private int status;
    private boolean fromNameCard;

    public StarEvent(StarView starView, int status) {
        this.starView = starView;
        this.status = status;
    }

    public StarView getStarView() {
        return starView;
    }

    public int getStatus() {
        return status;
    }

    public boolean isFromNameCard() {
        return fromNameCard;
    }

    public void setFromNameCard(boolean fromNameCard) {
        this.fromNameCard = fromNameCard;
    }
}
