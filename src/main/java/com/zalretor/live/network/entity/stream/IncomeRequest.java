package com.zalretor.live.network.entity.stream;

/** Asks for a show's income for its host. */
public class IncomeRequest {

    private long show_id;
    private long host_uid;

    public IncomeRequest(long show_id, long host_uid) {
        this.show_id = show_id;
        this.host_uid = host_uid;
    }
}
