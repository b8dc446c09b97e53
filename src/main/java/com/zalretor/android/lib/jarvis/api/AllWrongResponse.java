package com.zalretor.android.lib.jarvis.api;

/**
 * A room's "all_wrong" message: nobody answered the round right, and this is the right idiom.
 */
public class AllWrongResponse {
    private String command;
    private String param;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int room_id;
        private int round;
        private IdiomBean right_idiom;

        public IdiomBean getRight_idiom() {
            return right_idiom;
        }
    }
}
