/*
 * Log event whose type and JSON body are both supplied by the caller and returned exactly as
 * given.
 */
package com.lorvidor.lazymelon.log;

import org.json.JSONObject;

public class CustomEvent implements LogEvent{
    private String eventType;
    private JSONObject eventBody = new JSONObject();

    public CustomEvent(final String eventType, final JSONObject eventBody) {
        this.eventType = eventType;
        // This replaces the empty default object, so passing null leaves the body null.
        this.eventBody = eventBody;
    }

    @Override
    public String getEventType() {
        return eventType;
    }

    @Override
    public JSONObject getEventBody() {
        return eventBody;
    }
}
