package com.zalretor.mqtt2.service.define;

/** Receives what the MQTT connection reports: messages, delivered sends and the loss of the connection. */
public interface MessageHandler<T> {
    void handleMessage(T message);

    void deliveryComplete(Object token);

    void connectionLost(Throwable cause);
}
