/*
 * Holds four strings describing a reply: who sent it, who it was sent to, the original message
 * info and the reply message info, each with a plain getter and setter.
 */
package com.lorvidor.lazymelon.chatgroup.model;

public class ReplyResult {

    private String reply_message_from;
    private String reply_message_to;

    private String origin_msg_info;
    private String reply_msg_info;


    public String getOrigin_msg_info() {
        return origin_msg_info;
    }

    /**
     * Unlike ReplyMsg, these setters return void, so calls cannot be chained.
     */
    public void setOrigin_msg_info(String origin_msg_info) {
        this.origin_msg_info = origin_msg_info;
    }

    public String getReply_msg_info() {
        return reply_msg_info;
    }

    public void setReply_msg_info(String reply_msg_info) {
        this.reply_msg_info = reply_msg_info;
    }

    public String getReply_message_from() {
        return reply_message_from;
    }

    public void setReply_message_from(String reply_message_from) {
        this.reply_message_from = reply_message_from;
    }

    public String getReply_message_to() {
        return reply_message_to;
    }

    public void setReply_message_to(String reply_message_to) {
        this.reply_message_to = reply_message_to;
    }
}
