package com.zalretor.live.network.entity;

import java.io.Serializable;
import java.util.List;

public class TagBean implements Serializable {

    private String content;
    private List<String> color;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getColor() {
        return color;
    }

    public void setColor(List<String> color) {
        this.color = color;
    }
}
