package com.zalretor.mqtt2.service.section;

/** A message as it arrived on a topic, its payload as text. */
public class MQTTMessage {
    private final String topic;
    private final String payload;

    public MQTTMessage(String topic, String payload) {
        this.topic = topic;
        this.payload = payload;
    }

    public String getTopic() {
        return topic;
    }

    public String getPayload() {
        return payload;
    }
}
