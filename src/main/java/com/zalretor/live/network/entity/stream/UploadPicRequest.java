package com.zalretor.live.network.entity.stream;

import com.google.gson.Gson;

import java.io.File;

/** The description sent with an uploaded cover picture: its size and md5. */
public class UploadPicRequest {

    private long size;
    private String md5;
    private String udid;
    private String token;

    public UploadPicRequest(File file, String md5) {
        this.size = file.length();
        this.md5 = md5;
    }

    /** The request as the JSON text part of the upload, for this device and token. */
    public String getReqValue(String udid, String token) {
        this.udid = udid;
        this.token = token;
        return new Gson().toJson(this);
    }
}
