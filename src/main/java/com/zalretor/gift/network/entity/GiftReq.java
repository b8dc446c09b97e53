package com.zalretor.gift.network.entity;

/**
 * Gift list request: which list (the provider's id, 1 by default).
 */
public class GiftReq {

    private int type;

    public GiftReq(int type) {
        this.type = type;
    }
}
