/*
 * Holds an audio clip's duration and two URL strings. ContentBean writes it into its parcel with
 * writeSerializable, so every field it gains must also be serializable.
 */
package com.zalretor.square.network.entity;

import java.io.Serializable;

public class AudioData implements Serializable {
    private int duration;
    private String file_url;
    private String mp3_url;

    public int getDuration() {
        return duration;
    }

    public AudioData setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getMp3_url() {
        return mp3_url;
    }

    public void setMp3_url(String mp3_url) {
        this.mp3_url = mp3_url;
    }
}
