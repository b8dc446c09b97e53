package com.zalretor.mqtt.service.section;

/**
 * Who a message of the MQTT channel comes from.
 */
public class Meta {

    private String token;
    private String device_id;
    private String filter_id;
    private String uid;

    public String getDevice_id() {
        return device_id;
    }

    public String getFilter_id() {
        return filter_id;
    }

    public String getUid() {
        return uid;
    }
}
