package com.lorvidor.lazymelon.log;

import com.lorvidor.lazymelon.util.EventLogger;

/**
 * The one entry for log events: each name hands the event to EventLogger, which posts it to the
 * log server and keeps it in the log table when that fails.
 */
public class EventDispatcher implements EventListener {
    private static final EventDispatcher instance = new EventDispatcher();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void dispatch(LogEvent event) {
        EventLogger.getInstance().logEvent(event);
    }

    @Override
    public void onEvent(LogEvent event) {
        dispatch(event);
    }

    public void logEvent(LogEvent event) {
        dispatch(event);
    }

    public void send(LogEvent event) {
        dispatch(event);
    }
}
