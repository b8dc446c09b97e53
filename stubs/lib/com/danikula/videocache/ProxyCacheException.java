// Stand-in for com.danikula:videocache's ProxyCacheException (AndroidVideoCache, not served), with the
// app's fork's error code and reason.
package com.danikula.videocache;

public class ProxyCacheException extends Exception {
    private final int code;
    private final String unknownReason;

    public ProxyCacheException(int code) {
        this(code, null);
    }

    public ProxyCacheException(int code, String unknownReason) {
        super("video cache error " + code);
        this.code = code;
        this.unknownReason = unknownReason;
    }

    public int getCode() {
        return code;
    }

    public String getUnknownReason() {
        return unknownReason;
    }
}
