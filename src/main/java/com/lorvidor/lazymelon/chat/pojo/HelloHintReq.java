/*
 * Request carrying the target user id, stored as a string, for fetching a greeting hint. Built
 * with the id, which can later be read or replaced.
 */
package com.lorvidor.lazymelon.chat.pojo;

/**
 * 获取打招呼
 * */
public class HelloHintReq {
    String t_uid;

    public HelloHintReq(String t_uid) {
        this.t_uid = t_uid;
    }

    public String getT_uid() {
        return t_uid;
    }

    public void setT_uid(String t_uid) {
        this.t_uid = t_uid;
    }
    
}
