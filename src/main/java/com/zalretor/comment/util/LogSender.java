package com.zalretor.comment.util;

import com.lorvidor.lazymelon.log.EventDispatcher;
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

    public void send(LogEvent event) {
        EventDispatcher.getInstance().send(event);
    }
}
