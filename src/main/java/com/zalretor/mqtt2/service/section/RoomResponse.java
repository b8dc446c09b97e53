package com.zalretor.mqtt2.service.section;


public class RoomResponse {
    private String mqtt_addr;
    private String clientID;
    private String username;
    private String password;
    private String sub_chan;
    private String pub_chan;
    private int pingInterval;
    private int pingStrategy;

    public String getMqtt_addr() {
        return mqtt_addr;
    }

    public void setMqtt_addr(String mqtt_addr) {
        this.mqtt_addr = mqtt_addr;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSub_chan() {
        return sub_chan;
    }

    public void setSub_chan(String sub_chan) {
        this.sub_chan = sub_chan;
    }

    public String getPub_chan() {
        return pub_chan;
    }

    public void setPub_chan(String pub_chan) {
        this.pub_chan = pub_chan;
    }

    public int getPingInterval() {
        return pingInterval;
    }

    public void setPingInterval(int pingInterval) {
        this.pingInterval = pingInterval;
    }

    public int getPingStrategy() {
        return pingStrategy;
    }

    public void setPingStrategy(int pingStrategy) {
        this.pingStrategy = pingStrategy;
    }
}
