/*
 * Holds the encoder and push settings that PushStreamLog reports. Video and audio values are fixed
 * by field initialisers, and only the push URL, state and error can be changed. Fields without an
 * initialiser, such as fps, pushBuffer and filterLevel, read as zero and have no setter here.
 */
package com.zalretor.live.log.push;

public class PushConfig {
    private long maxBitrate = 2000;
    private long minBitrate = 150;
    private int fps;
    /**
     * Kept as display text, with spaces around the x, and reported as-is rather than parsed.
     */
    private String resolution = "848 x 480";
    private int hardware = 0;
    private long bufferTimeout = 1500;
    private long sampleRate = 44100;
    private String audioQuality = "high";
    private String audioProfile = "HE";
    /**
     * Null until setPushUrl is called; org.json's put removes a key when given null, so a body
     * written before then has no push_url key.
     */
    private String pushUrl;
    private int pushType = 1;
    private long pushBuffer;
    private int pushState;
    private int pushError;
    private float filterLevel;

    public long getMaxBitrate() {
        return maxBitrate;
    }

    public long getMinBitrate() {
        return minBitrate;
    }

    public int getFps() {
        return fps;
    }

    public String getResolution() {
        return resolution;
    }

    public int getHardware() {
        return hardware;
    }

    public String getProfile() {
        return audioQuality;
    }

    public long getAudioBitrate() {
        return sampleRate;
    }

    public String getAudioProfile() {
        return audioProfile;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public int getPushType() {
        return pushType;
    }

    public long getPushBuffer() {
        return pushBuffer;
    }

    public int getPushState() {
        return pushState;
    }

    public void setPushState(int pushState) {
        this.pushState = pushState;
    }

    public int getPushError() {
        return pushError;
    }

    public void setPushError(int pushError) {
        this.pushError = pushError;
    }

    public float getFilterLevel() {
        return filterLevel;
    }
}
