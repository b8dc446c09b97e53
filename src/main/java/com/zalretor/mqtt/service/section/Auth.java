package com.zalretor.mqtt.service.section;

/**
 * The answer of the MQTT auth endpoint: broker address, client id, login and topics.
 */
public class Auth {

    public String addr;
    public String cid;
    public String username;
    public String password;
    public String topic;
    public String sendTopic;
}
