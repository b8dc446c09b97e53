package com.lorvidor.lazymelon.messages.entity;

/**
 * The pop-up note of a new message: its kind (msg_type, the message centre's tab), who and what.
 */
public class MessageTip {

    private int msg_type;
    private String avatar;
    private String title;
    private String content;

    public int getMsgType() {
        return msg_type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
