// Stand-in for the Aliyun player SDK (AliyunPlayer, vendor AAR with native code, not served here):
// info codes.
package com.aliyun.player.bean;

public enum InfoCode {
    Unknown(-1), CacheError(6), AudioDecoderDeviceError(20), VideoDecoderDeviceError(21);

    private final int value;

    InfoCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
