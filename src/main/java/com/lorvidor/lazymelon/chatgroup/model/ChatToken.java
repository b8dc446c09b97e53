package com.lorvidor.lazymelon.chatgroup.model;


public class ChatToken {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
