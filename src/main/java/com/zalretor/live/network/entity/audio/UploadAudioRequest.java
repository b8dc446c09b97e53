package com.zalretor.live.network.entity.audio;

import com.google.gson.Gson;

import java.io.File;

/**
 * The description sent with a recorded voice danmu: its rounded length, size, md5 and duration.
 */
public class UploadAudioRequest {

    private int length;
    private long size;
    private String md5;
    private int duration;
    private String udid;
    private String token;

    public UploadAudioRequest(int length, File file, String md5, int duration) {
        this.length = length;
        this.size = file.length();
        this.md5 = md5;
        this.duration = duration;
    }

    /** The request as the JSON text part of the upload, for this device and token. */
    public String getReqValue(String udid, String token) {
        this.udid = udid;
        this.token = token;
        return new Gson().toJson(this);
    }
}
