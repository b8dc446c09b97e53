package com.lorvidor.lazymelon.param;

/**
 * A video on the device, offered in the UGC album grid.
 */
public class VideoEntity {
    private long videoId;
    private String localUrl;
    private String imageUrl;
    private long duration;
    private long videoLength;

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * In milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * In bytes.
     */
    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
