package com.lorvidor.lazymelon.log.base;

import android.text.TextUtils;

import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built through create() and chained setters; send() hands the event to EventDispatcher.
 */
public class LogEventBuilder implements LogEvent {

    private String eventType;
    private JSONObject body = new JSONObject();

    private LogEventBuilder() {
    }

    public static LogEventBuilder create() {
        return new LogEventBuilder();
    }

    public LogEventBuilder setEventType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    public LogEventBuilder putSource(String source) {
        if (!TextUtils.isEmpty(source)) {
            try {
                body.put("source", source);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    @Override
    public String getEventType() {
        return eventType;
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    public void send() {
        EventDispatcher.getInstance().dispatch(this);
    }
}
