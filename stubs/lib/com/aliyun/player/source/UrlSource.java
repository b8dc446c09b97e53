// Stand-in for the Aliyun player SDK (AliyunPlayer, vendor AAR with native code, not served here):
// a source by URL.
package com.aliyun.player.source;

public class UrlSource {
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
