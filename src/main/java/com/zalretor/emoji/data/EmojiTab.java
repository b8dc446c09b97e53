package com.zalretor.emoji.data;

import java.io.Serializable;
import java.util.List;

public class EmojiTab implements Serializable {
    private String id;
    private String tab_name;
    private int type;
    private boolean support;
    private List<EmojiEntity> emojis;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTab_name() {
        return tab_name;
    }

    public void setTab_name(String tab_name) {
        this.tab_name = tab_name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSupport() {
        return support;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    public List<EmojiEntity> getEmojis() {
        return emojis;
    }

    public void setEmojis(List<EmojiEntity> emojis) {
        this.emojis = emojis;
    }
}
