package com.lorvidor.lazymelon.param;

/**
 * A chat group found by the search; its fields carry the server's names.
 */
public class ChatGroupData {
    private String chat_id;
    private String chat_name;
    private long create_user_id;
    private String nick_name;
    private String user_icon;
    private int follower_num;

    public String getChat_id() {
        return chat_id;
    }

    public String getChat_name() {
        return chat_name;
    }

    public long getCreate_user_id() {
        return create_user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public int getFollower_num() {
        return follower_num;
    }
}
