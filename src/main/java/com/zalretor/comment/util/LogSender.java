package com.zalretor.comment.util;

import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.EventListener;
import com.lorvidor.lazymelon.log.LogEvent;

/**
 * Sends a log event of the comment and audio pages, as every log event goes: through the
 * EventDispatcher.
 */
public class LogSender {
    private static final LogSender instance = new LogSender();

    public static LogSender getInstance() {
        return instance;
    }

    private EventListener listener;

    public void send(LogEvent event) {
        if (listener != null) {
            listener.onEvent(event);
        } else {
            EventDispatcher.getInstance().send(event);
        }
    }

    /** The main screen points the comment pages' events at the app's logger. */
    public void setUp(EventListener listener) {
        this.listener = listener;
    }
}
