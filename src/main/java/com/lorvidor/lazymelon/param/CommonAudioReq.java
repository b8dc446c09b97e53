package com.lorvidor.lazymelon.param;

/**
 * The fields sent, as JSON, with an uploaded audio file.
 */
public class CommonAudioReq {
    private int duration;
    private String md5;

    public CommonAudioReq(int duration, String md5) {
        this.duration = duration;
        this.md5 = md5;
    }

    public int getDuration() {
        return duration;
    }

    public String getMd5() {
        return md5;
    }
}
