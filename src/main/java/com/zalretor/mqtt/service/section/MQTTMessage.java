package com.zalretor.mqtt.service.section;

/**
 * A message as it arrived on a topic: its payload is the JSON of a {@link UHMessage}.
 */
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
