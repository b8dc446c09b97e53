package com.lorvidor.lazymelon.chatgroup.model.chat_msg.cmd_msg;

import java.util.List;


public class ChatRemoveMsg {
    private List<String> msg_id;
    private String to;

    public List<String> getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(List<String> msg_id) {
        this.msg_id = msg_id;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
