package com.lorvidor.lazymelon.chatgroup.model;

import java.util.List;

public class UnreadLikes {
    public long like_num;
    public List<com.lorvidor.lazymelon.chatgroup.ChatUserBean> like_users;
    private long display_end_timestamp;
    private List<RedPacketBannerItem> items;

    public long getDisplay_end_timestamp() {
        return display_end_timestamp;
    }

    public void setDisplay_end_timestamp(long display_end_timestamp) {
        this.display_end_timestamp = display_end_timestamp;
    }

    public List<RedPacketBannerItem> getItems() {
        return items;
    }

    public void setItems(List<RedPacketBannerItem> items) {
        this.items = items;
    }
}
