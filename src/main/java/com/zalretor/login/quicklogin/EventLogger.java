/*
 * Wraps event logging in a lazily created singleton. Each logEvent overload fills a missing source
 * with an empty string and missing extras with null, builds one VideoLogEvent and hands it to the
 * shared EventDispatcher; reportEvent makes the same call.
 */
package com.zalretor.login.quicklogin;

import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.VideoLogEvent;

import java.util.Map;

public class EventLogger {
    private static EventLogger instance;

    private EventLogger() {
    }

    /**
     * Double-checked locking: the lock is taken only while instance is null, and the second check
     * stops two racing threads from each creating one.
     */
    public static EventLogger getInstance() {
        if (instance == null) {
            synchronized (EventLogger.class) {
                if (instance == null) {
                    instance = new EventLogger();
                }
            }
        }
        return instance;
    }

    public void logEvent(String eventType) {
        logEvent(eventType, "");
    }

    public void logEvent(String eventType, String source) {
        logEvent(eventType, source, null);
    }

    public void logEvent(String eventType, String source, Map<String, Object> extras) {
        VideoLogEvent event = new VideoLogEvent.Builder()
                .eventType(eventType)
                .extras(extras)
                .source(source)
                .build();
        EventDispatcher.getInstance().dispatch(event);
    }

    public void reportEvent(String eventType, String source, Map<String, Object> extras) {
        logEvent(eventType, source, extras);
    }
}
