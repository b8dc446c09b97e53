package com.zalretor.android.lib.jarvis.api;

/**
 * A room's "text" message: a chat line (msg_type 0) or a welcome line (msg_type 1).
 */
public class ChatResponse {
    private String command;
    private String param;
    private ChatBean data;

    public ChatBean getData() {
        return data;
    }

    public static class ChatBean {
        private int msg_type;
        private String content;
        private UserBean user;

        public int getMsg_type() {
            return msg_type;
        }

        public void setMsg_type(int msg_type) {
            this.msg_type = msg_type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }
    }
}
