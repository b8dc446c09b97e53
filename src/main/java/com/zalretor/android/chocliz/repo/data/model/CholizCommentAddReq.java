package com.zalretor.android.chocliz.repo.data.model;

/**
 * The fields sent with an uploaded bullet comment: its video, the voice's md5 and length, the
 * comment type and where the user is.
 */
public class CholizCommentAddReq {
    private long vid;
    private String md5;
    private int duration;
    private int type;
    private String province;
    private String city;

    public CholizCommentAddReq(long vid, String md5, int duration, int type, String province, String city) {
        this.vid = vid;
        this.md5 = md5;
        this.duration = duration;
        this.type = type;
        this.province = province;
        this.city = city;
    }

    public String getMd5() {
        return md5;
    }
}
