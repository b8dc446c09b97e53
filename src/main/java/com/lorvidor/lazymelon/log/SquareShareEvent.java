/*
 * Builds a square_share log event from the caller's JSON body. The object is kept by reference, so
 * changes the caller makes later appear in what is reported.
 */
package com.lorvidor.lazymelon.log;

import org.json.JSONObject;

public class SquareShareEvent implements LogEvent {
    private JSONObject eventBody;

    public SquareShareEvent(final JSONObject eventBody) {
        this.eventBody = eventBody;
    }

    @Override
    public JSONObject getEventBody() {
        return this.eventBody;
    }

    @Override
    public String getEventType() {
        return "square_share";
    }
}
