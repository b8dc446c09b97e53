package com.lorvidor.lazymelon.activity;

/**
 * Posted when a campaign page closes itself to show a match (the page's notify_page action).
 */
public class MatchNotifyEvent {
    public String matchId;

    public MatchNotifyEvent(String matchId) {
        this.matchId = matchId;
    }
}
