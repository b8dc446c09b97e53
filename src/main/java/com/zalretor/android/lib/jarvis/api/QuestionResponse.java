/*
 * Holds a round-question message: a command and param envelope plus a RoundDataBean. The bean
 * carries the room id, round number, coin value, the IdiomBean to guess, a countdown and the total
 * number of rounds. It has only getters and setters, with no checks. total_round has a getter but
 * no setter, so code that uses these accessors can read it but not assign it.
 */
package com.zalretor.android.lib.jarvis.api;

public class QuestionResponse {

    private String command;
    private String param;
    private RoundDataBean data;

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

    public RoundDataBean getData() {
        return data;
    }

    public void setData(RoundDataBean data) {
        this.data = data;
    }

    public static class RoundDataBean {

        private int room_id;
        private int round;
        private int coin;
        private IdiomBean idiom;
        /**
         * Countdown value exactly as received. Its unit is not defined in this class, and 0 is
         * also what an unset field reads as.
         */
        private int count_down;
        private int total_round;

        public int getTotal_round() {
            return total_round;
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

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public int getCount_down() {
            return count_down;
        }

        public void setCount_down(int count_down) {
            this.count_down = count_down;
        }

        public IdiomBean getIdiom() {
            return idiom;
        }

        public void setIdiom(IdiomBean idiom) {
            this.idiom = idiom;
        }
    }
}
