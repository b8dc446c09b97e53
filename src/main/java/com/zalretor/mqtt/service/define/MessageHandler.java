package com.zalretor.mqtt.service.define;

public interface MessageHandler<T> {

    void handleMessage(T message);

    void connectionLost(Throwable cause);

    void deliveryComplete(Object token);
}
