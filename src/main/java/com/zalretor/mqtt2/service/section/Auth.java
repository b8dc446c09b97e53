package com.zalretor.mqtt2.service.section;


public class Auth {
    public String addr;
    public String cid;
    public String username;
    public String password;
    public String topic;
    public String sendTopic;
    private int pingInterval;
    private int pingStrategy;

    public int getPingInterval() {
        return pingInterval;
    }

    public int getPingStrategy() {
        return pingStrategy;
    }
}
