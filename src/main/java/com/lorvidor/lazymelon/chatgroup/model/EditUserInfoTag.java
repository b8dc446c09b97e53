package com.lorvidor.lazymelon.chatgroup.model;

import java.io.Serializable;
import java.util.List;

public class EditUserInfoTag implements Serializable {
    private String title;
    private List<String> tags;
    private java.util.Set<String> selectTags;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public java.util.Set<String> getSelectTags() {
        return selectTags;
    }

    public void setSelectTags(java.util.Set<String> selectTags) {
        this.selectTags = selectTags;
    }
}
