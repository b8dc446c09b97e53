package com.lorvidor.lazymelon.chatgroup.model;


public class GroupTab {
    private String tab_id;
    private String tab_name;

    public String getTab_id() {
        return tab_id;
    }

    public void setTab_id(String tab_id) {
        this.tab_id = tab_id;
    }

    public String getTab_name() {
        return tab_name;
    }

    public void setTab_name(String tab_name) {
        this.tab_name = tab_name;
    }
}
