package com.zalretor.mqtt.service.section;

import com.google.gson.JsonElement;

/**
 * One message of the MQTT channel: its tag picks the receivers, data_type the kind, plain_data the payload.
 */
public class UHMessage {

    private String tag;
    private String data_type;
    private String msg_id;
    private long ts;
    private boolean pong;
    private Meta meta;
    private JsonElement plain_data;

    public String getTag() {
        return tag;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public long getTs() {
        return ts;
    }

    public boolean isPong() {
        return pong;
    }

    public Meta getMeta() {
        return meta;
    }

    public JsonElement getPlain_data() {
        return plain_data;
    }
}
