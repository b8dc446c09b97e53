package com.zalretor.emoji.data;

import java.util.List;

public class EmojiData {
    private List<EmojiEntity> items;
    private int has_more;

    public List<EmojiEntity> getItems() {
        return items;
    }

    public void setItems(List<EmojiEntity> items) {
        this.items = items;
    }

    public int getHas_more() {
        return has_more;
    }

    public void setHas_more(int has_more) {
        this.has_more = has_more;
    }
}
