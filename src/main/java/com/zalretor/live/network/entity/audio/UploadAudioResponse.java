package com.zalretor.live.network.entity.audio;

public class UploadAudioResponse {

    private String uri;
    private String url;
    private String file_md5;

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

    public String getFile_md5() {
        return file_md5;
    }
}
