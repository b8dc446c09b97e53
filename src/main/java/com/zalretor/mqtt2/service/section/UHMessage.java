package com.zalretor.mqtt2.service.section;

import com.google.gson.JsonElement;


public class UHMessage {
    private String msg_id;
    private long ts;
    private int ack;
    private String tag;
    private String data_type;
    private Meta meta;
    private JsonElement plain_data;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getAck() {
        return ack;
    }

    public void setAck(int ack) {
        this.ack = ack;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public JsonElement getPlain_data() {
        return plain_data;
    }

    public void setPlain_data(JsonElement plain_data) {
        this.plain_data = plain_data;
    }
}
