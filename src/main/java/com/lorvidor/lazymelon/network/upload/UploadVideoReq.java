package com.lorvidor.lazymelon.network.upload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the server is told about an uploaded user video: its category, length in seconds, frame
 * size, size in units of 1000 bytes, bitrate and title, with the device id and user token.
 */
public class UploadVideoReq {
    private int type;
    private int duration;
    private int width;
    private int height;
    private long size;
    private int bitrate;
    private String title;

    public UploadVideoReq(int type, int duration, int width, int height, long size, int bitrate, String title) {
        this.type = type;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.size = size;
        this.bitrate = bitrate;
        this.title = title;
    }

    public String getReqValue(String udid, String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("duration", duration);
            json.put("width", width);
            json.put("height", height);
            json.put("size", size);
            json.put("bitrate", bitrate);
            if (title != null) {
                json.put("title", title);
            }
            json.put("udid", udid);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
