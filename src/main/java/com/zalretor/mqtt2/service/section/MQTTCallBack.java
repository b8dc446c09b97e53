package com.zalretor.mqtt2.service.section;

/** A listener of one message tag: told of each message with that tag and of each (re)connection. */
public interface MQTTCallBack {
    void receiveMsg(UHMessage message);

    void connected();
}
