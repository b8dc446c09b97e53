package com.zalretor.mqtt.service.section;

public interface MQTTCallBack {

    void receiveMsg(UHMessage message);
}
