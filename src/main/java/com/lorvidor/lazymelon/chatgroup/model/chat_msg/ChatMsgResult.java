package com.lorvidor.lazymelon.chatgroup.model.chat_msg;


public class ChatMsgResult {
    private int is_greet;
    private String roomId;
    private ChatGroupMsg msg;

    public int getIs_greet() {
        return is_greet;
    }

    public void setIs_greet(int is_greet) {
        this.is_greet = is_greet;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public ChatGroupMsg getMsg() {
        return msg;
    }

    public void setMsg(ChatGroupMsg msg) {
        this.msg = msg;
    }

    private int error_code;
    private String error_msg;

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }
}
