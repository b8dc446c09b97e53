package com.zalretor.android.foundation.speedy.okhttp;

/**
 * A decoded answer: the envelope's msg and code, the time it was read, and the payload parsed to T.
 */
public class RealRsp<T> {
    public String msg;
    public String code;
    public long time;
    public T data;

    public RealRsp(String msg, String code, long time, T data) {
        this.msg = msg;
        this.code = code;
        this.time = time;
        this.data = data;
    }
}
