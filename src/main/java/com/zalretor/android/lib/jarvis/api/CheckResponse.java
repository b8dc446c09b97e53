package com.zalretor.android.lib.jarvis.api;

/**
 * A room's "join_room" message: the user who came in.
 */
public class CheckResponse {
    private String command;
    private String param;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int room_id;
        private UserBean user;

        public UserBean getUser() {
            return user;
        }
    }
}
