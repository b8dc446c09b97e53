package com.lorvidor.lazymelon.log;

import java.util.Map;

/**
 * Logs an event by type, source and extras: each call builds one VideoLogEvent and hands it to
 * EventDispatcher.
 */
public class EventLogger {
    private static final EventLogger instance = new EventLogger();

    private EventLogger() {
    }

    public static EventLogger getInstance() {
        return instance;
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
