/*
 * Holds an audio message: a command and param envelope plus a DataBean with the room id, an audio
 * string, an int msg_type and the sending UserBean. Like the other response types it has only
 * getter and setter pairs and no logic.
 */
package com.zalretor.android.lib.jarvis.api;

public class AudioResponse {

    private String command;
    private String param;
    /**
     * Spelled Data with a capital D. getData and setData read and write it, so any code that looks
     * the field up by name must use that spelling.
     */
    private DataBean Data;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean data) {
        Data = data;
    }

    public static class DataBean {

        private int room_id;
        private String audio;
        private int msg_type;
        private UserBean user;

        public int getRoom_id() {
            return room_id;
        }

        public void setRoom_id(int room_id) {
            this.room_id = room_id;
        }

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public int getMsg_type() {
            return msg_type;
        }

        public void setMsg_type(int msg_type) {
            this.msg_type = msg_type;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }
    }
}
