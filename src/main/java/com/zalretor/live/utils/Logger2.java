package com.zalretor.live.utils;

/**
 * Logging sink taking a tag, or a tag plus a throwable.
 */
public interface Logger2 {

    void log(String tag);

    void logError(String tag, Throwable e);
}
