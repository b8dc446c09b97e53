/*
 * Holds the reply to RoomApi.uploadAudio. It has the room id as a String, unlike the int ids in
 * the other responses, the fpath string and the uploader's uid.
 */
package com.zalretor.android.lib.jarvis.api;

public class UploadResponse {

    private String room_id;
    private String fpath;
    private long uid;

    public String getFpath() {
        return fpath;
    }

    public void setFpath(String fpath) {
        this.fpath = fpath;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
