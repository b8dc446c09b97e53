package com.zalretor.gift.network.entity;

/**
 * Sends gcnt of a gift in a live show; gvcnt is what they cost together. threshold is 1 for a
 * gift with combo thresholds, duration the time since the combo began.
 */
public class SendGiftRequest {

    private long room_id;
    private long show_id;
    private long anchor_id;
    private long gift_id;
    private int gcnt;
    private int gvcnt;
    private int threshold;
    private long duration;

    public SendGiftRequest(long roomId, long showId, long anchorId, long giftId, int gcnt, int gvcnt, int threshold, long duration) {
        this.room_id = roomId;
        this.show_id = showId;
        this.anchor_id = anchorId;
        this.gift_id = giftId;
        this.gcnt = gcnt;
        this.gvcnt = gvcnt;
        this.threshold = threshold;
        this.duration = duration;
    }
}
