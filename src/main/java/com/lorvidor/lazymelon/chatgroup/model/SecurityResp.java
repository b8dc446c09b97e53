package com.lorvidor.lazymelon.chatgroup.model;


public class SecurityResp {
    public int is_secured;
}
