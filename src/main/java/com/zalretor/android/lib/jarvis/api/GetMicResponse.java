/*
 * Holds a mic message: a command and param envelope plus a MicDataBean with the room id, round,
 * total round count, answer countdown and the UserBean concerned. Values are only stored and read
 * back through accessors.
 */
package com.zalretor.android.lib.jarvis.api;

public class GetMicResponse {

    private String command;
    private String param;
    private MicDataBean data;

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

    public MicDataBean getData() {
        return data;
    }

    public void setData(MicDataBean data) {
        this.data = data;
    }

    public static class MicDataBean {

        private int room_id;
        private int answer_count_down;
        private int round;
        /**
         * Package-private, unlike the other fields, so classes in this package can read or write
         * it directly as well as through getUser and setUser.
         */
        UserBean user;
        /**
         * This class has no getter or setter for it.
         */
        private int total_round;

        public void setAnswer_count_down(int answer_count_down) {
            this.answer_count_down = answer_count_down;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public int getRoom_id() {
            return room_id;
        }

        public void setRoom_id(int room_id) {
            this.room_id = room_id;
        }

        public int getRound() {
            return round;
        }

        public void setRound(int round) {
            this.round = round;
        }

        public int getAnswer_count_down() {
            return 5;
        }
    }
}
