package com.zalretor.android.foundation.speedy;

/**
 * A failed request: the server's code (or one of Speedy.SpeedyErrorCode) and its message.
 */
public class CodeThrowable extends Throwable {
    public String code = "";

    public CodeThrowable(String message) {
        super(message);
    }

    public static CodeThrowable newInstance(String code, String msg) {
        CodeThrowable ct = new CodeThrowable(msg);
        ct.code = code;
        return ct;
    }

    /** The raw JSON of the failed answer, for errors that carry details (e.g. {"data": {...}}). */
    public String data;
}
