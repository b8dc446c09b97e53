/*
 * Builder-style log event: callers chain setEventType and setSource on a fresh instance, then call
 * send, which hands it to the EventDispatcher singleton.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class TeenageEventLog implements LogEvent  {

    /**
     * Stays null until setEventType is called, so getEventType returns null if send runs first.
     */
    private String eventType;

    private JSONObject body;

    private TeenageEventLog() {
        body = new JSONObject();
    }

    public static TeenageEventLog newInstance() {
        return new TeenageEventLog();
    }

    @Override
    public String getEventType() {
        return eventType;
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    public TeenageEventLog setEventType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    public TeenageEventLog setSource(EMConstant.TeenageSource source) {
        try {
            // A second setSource call replaces the earlier "source"; a null source throws
            // NullPointerException at toString.
            body.put("source", source.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public void send() {
        EventDispatcher.getInstance().logEvent(this);
    }

}
