package com.zalretor.live.network.entity.audio;

public class UploadAudioResponse {

    private String uri;
    private String url;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
