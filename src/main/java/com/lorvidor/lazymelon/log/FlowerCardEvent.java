/*
 * Builds a flower_card log event. share() fills its JSON body with source "share", and the getters
 * return that body and the fixed type.
 */
package com.lorvidor.lazymelon.log;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowerCardEvent implements LogEvent{
    private JSONObject eventBody;

    /**
     * Objects made with the implicit default constructor keep a null body; this factory is the
     * path that sets one.
     */
    public static FlowerCardEvent share() {
        FlowerCardEvent event = new FlowerCardEvent();
        event.eventBody = new JSONObject();
        try {
            event.eventBody.put("source", "share");
        }catch (JSONException e) {
            // ignore
        }
        return event;
    }

    @Override
    public JSONObject getEventBody() {
        return eventBody;
    }

    @Override
    public String getEventType() {
        return "flower_card";
    }
}
