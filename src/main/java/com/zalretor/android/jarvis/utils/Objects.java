package com.zalretor.android.jarvis.utils;

/**
 * java.util.Objects.requireNonNull for API levels below 19.
 */
public final class Objects {
    private Objects() {
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
