/*
 * Holds one answer-result message: a command and param pair plus a DataBean that describes the
 * outcome of a round. DataBean carries the room and round numbers, the answering user, an is_right
 * flag, two IdiomBean values (a hint and the right idiom), a coin count and a wrong_msg text. The
 * classes only store values through getter and setter pairs, with no validation or derived values.
 * Unset ints therefore read as 0 and unset references as null.
 */
package com.zalretor.android.lib.jarvis.api;

public class AnswerResponse {

    private String command;
    private String param;
    private DataBean data;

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
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Payload of the answer message. Its fields keep snake_case names, and each accessor mirrors
     * its field name.
     */
    public static class DataBean {

        private int room_id;
        private int round;
        private UserBean user;
        /**
         * Kept as an int rather than a boolean, so any caller must compare it to a number. An
         * unset field also reads as 0.
         */
        private int is_right;
        private IdiomBean idiom_hint;
        private IdiomBean right_idiom;
        private int coin;
        private String wrong_msg;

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

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public int getIs_right() {
            return is_right;
        }

        public void setIs_right(int is_right) {
            this.is_right = is_right;
        }

        public IdiomBean getIdiom_hint() {
            return idiom_hint;
        }

        public void setIdiom_hint(IdiomBean idiom_hint) {
            this.idiom_hint = idiom_hint;
        }

        public IdiomBean getRight_idiom() {
            return right_idiom;
        }

        public void setRight_idiom(IdiomBean right_idiom) {
            this.right_idiom = right_idiom;
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public String getWrong_msg() {
            return wrong_msg;
        }

        public void setWrong_msg(String wrong_msg) {
            this.wrong_msg = wrong_msg;
        }
    }
}
