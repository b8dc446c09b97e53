/*
 * Mutable data holders for one message: a command string, a param string and a JoinRoomDataBean
 * payload. RobDataBean is a separate nested holder that none of the outer fields reference. Every
 * field keeps its Java default (null or zero) until its setter runs.
 */
package com.zalretor.android.lib.jarvis;

public class CommonMessage {
    /**
     * Holds round progress, with room_id as an int and uid as a String. JoinRoomDataBean stores
     * room_id as a String and uid as a long, so values moved between the two must be converted.
     */
    public static class RobDataBean {
        private int room_id;
        private int round;
        private int total_round;
        private String uid;

        public void setRoom_id(int room_id) {
            this.room_id = room_id;
        }

        public void setRound(int round) {
            this.round = round;
        }

        public void setTotal_round(int total_round) {
            this.total_round = total_round;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getRoom_id() {
            return room_id;
        }

        public int getRound() {
            return round;
        }

        public int getTotal_round() {
            return total_round;
        }

        public String getUid() {
            return uid;
        }
    }

    /**
     * Payload type stored in the outer data field; content and fpath are plain strings that are
     * passed through unchanged.
     */
    public static class JoinRoomDataBean {
        private String content;
        private String fpath;
        private int round;
        private String room_id;
        private long uid;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFpath() {
            return fpath;
        }

        public void setFpath(String fpath) {
            this.fpath = fpath;
        }

        public int getRound() {
            return round;
        }

        public void setRound(int round) {
            this.round = round;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }
    }

    private String command;
    private String param;
    /**
     * Only the join-room payload type can be attached here; RobDataBean has no matching field in
     * this class.
     */
    private JoinRoomDataBean data;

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

    public JoinRoomDataBean getData() {
        return data;
    }

    public void setData(JoinRoomDataBean data) {
        this.data = data;
    }


}
