package com.zalretor.gift.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The gift list of the gift panel, the send-count choices and the panel's activity tip.
 */
public class GiftResp {

    @SerializedName("gift_list")
    private List<Gift> giftList;

    @SerializedName("gift_count_items")
    private List<GiftCountItem> giftCountItems;

    private String activity_text;

    public List<Gift> getGiftList() {
        return giftList;
    }

    public List<GiftCountItem> getGiftCountItems() {
        return giftCountItems;
    }

    public String getActivity_text() {
        return activity_text;
    }
}
