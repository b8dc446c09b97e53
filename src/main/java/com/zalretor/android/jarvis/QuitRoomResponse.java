package com.zalretor.android.jarvis;

import com.zalretor.android.lib.jarvis.api.UserBean;

/**
 * A room's "quit_room" message: the user who left.
 */
public class QuitRoomResponse {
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
