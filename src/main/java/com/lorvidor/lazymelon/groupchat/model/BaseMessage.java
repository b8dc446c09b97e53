/*
 * Holds the int type tag that each subclass fixes through its constructor.
 */
package com.lorvidor.lazymelon.groupchat.model;

/**
 * 基础消息类型
 */
public class BaseMessage {

    private int type;

    public BaseMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
