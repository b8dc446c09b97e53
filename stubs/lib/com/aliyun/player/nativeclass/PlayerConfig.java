// Stand-in for the Aliyun player SDK (AliyunPlayer, vendor AAR with native code, not served here):
// buffering and request settings, kept but not acted on (nothing is fetched here).
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public int mMaxBufferDuration;
    private String[] customHeaders;

    public void setCustomHeaders(String[] headers) {
        customHeaders = headers;
    }
}
