/*
 * Holds a reply as a wrapped ChatGroupMsg, a string field and a time; each setter returns this, so
 * all three can be set in one chained call.
 */
package com.lorvidor.lazymelon.chatgroup.model;

import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatGroupMsg;

public class ReplyMsg {

    /**
     * Carries the whole message object, so its content, sender and times travel with the reply.
     */
    private ChatGroupMsg msg_info;

    private String generalised_ab;

    private long time;

    public ChatGroupMsg getMsg_info() {
        return msg_info;
    }

    public ReplyMsg setMsg_info(ChatGroupMsg msg_info) {
        this.msg_info = msg_info;
        return this;
    }

    public String getGeneralised_ab() {
        return generalised_ab;
    }

    public ReplyMsg setGeneralised_ab(String generalised_ab) {
        this.generalised_ab = generalised_ab;
        return this;
    }

    public long getTime() {
        return time;
    }

    public ReplyMsg setTime(long time) {
        this.time = time;
        return this;
    }
}
