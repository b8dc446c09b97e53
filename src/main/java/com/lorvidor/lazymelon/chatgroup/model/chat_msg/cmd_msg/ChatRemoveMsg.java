package com.lorvidor.lazymelon.chatgroup.model.chat_msg.cmd_msg;


public class ChatRemoveMsg {
    private String msg_id;
    private String to;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
