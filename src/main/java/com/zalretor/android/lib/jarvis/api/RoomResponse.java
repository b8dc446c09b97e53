/*
 * Holds the result of matching into a room, as RoomApi.match and cancelMatch return it through
 * Retrofit's converter. It bundles the room id and duration, an MQTT address with publish and
 * subscribe channel names, and the user's uid. It also carries the list of matched UserBean
 * players and the total round count. MessageClient.init takes an instance of it together with a
 * token. The class has only getters and setters, with no checks.
 */
package com.zalretor.android.lib.jarvis.api;

import java.util.List;

public class RoomResponse {

    private int room_duration;
    private String bt;
    private String mqtt_addr;
    private String pub_chan;
    private int room_id;
    private String sub_chan;
    private String tb;
    private long uid;
    /**
     * Players in the room. UserBean equality depends only on uid, so list lookups such as contains
     * or indexOf match on uid alone.
     */
    private List<UserBean> users;
    private int total_round;

    public long getRoom_duration() {
        return room_duration;
    }

    public void setRoom_duration(int room_duration) {
        this.room_duration = room_duration;
    }

    public String getBt() {
        return bt;
    }

    public void setBt(String bt) {
        this.bt = bt;
    }

    public String getMqtt_addr() {
        return mqtt_addr;
    }

    public void setMqtt_addr(String mqtt_addr) {
        this.mqtt_addr = mqtt_addr;
    }

    public String getPub_chan() {
        return pub_chan;
    }

    public void setPub_chan(String pub_chan) {
        this.pub_chan = pub_chan;
    }

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public String getSub_chan() {
        return sub_chan;
    }

    public void setSub_chan(String sub_chan) {
        this.sub_chan = sub_chan;
    }

    public String getTb() {
        return tb;
    }

    public void setTb(String tb) {
        this.tb = tb;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public List<UserBean> getUsers() {
        return users;
    }

    public void setUsers(List<UserBean> users) {
        this.users = users;
    }

    public int getTotal_round() {
        return total_round;
    }

    public void setTotal_round(int total_round) {
        this.total_round = total_round;
    }
}
