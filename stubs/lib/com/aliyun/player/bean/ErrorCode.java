// Stand-in for the Aliyun player SDK (AliyunPlayer, vendor AAR with native code, not served here):
// error codes.
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_DATASOURCE_EMPTY(0x20010001);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
