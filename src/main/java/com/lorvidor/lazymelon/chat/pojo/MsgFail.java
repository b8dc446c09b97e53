/*
 * Holds type, duration, content and a timestamp string for a message that failed. The full
 * constructor sets all four fields; the empty one leaves them at their defaults.
 */
package com.lorvidor.lazymelon.chat.pojo;

public class MsgFail {
    int msg_type;
    int duration;
    String content;
    String timestamp;

    public MsgFail() {
    }

    public MsgFail(int msg_type, int duration, String content, String timestamp) {
        this.msg_type = msg_type;
        this.duration = duration;
        this.content = content;
        this.timestamp = timestamp;
    }
}
