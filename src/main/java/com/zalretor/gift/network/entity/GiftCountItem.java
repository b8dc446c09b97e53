package com.zalretor.gift.network.entity;

/**
 * One choice of the send-count list, e.g. "一心一意" for 1.
 */
public class GiftCountItem {

    private String name;
    private int count;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
