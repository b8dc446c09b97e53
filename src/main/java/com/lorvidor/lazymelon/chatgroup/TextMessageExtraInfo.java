package com.lorvidor.lazymelon.chatgroup;

import java.io.Serializable;

public class TextMessageExtraInfo implements Serializable {
    private int msg_type;

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }
}
