/*
 * Builds "flower_card" log events whose JSON body holds a single "source" field naming where the
 * card was reached: instruction, share or ranking list. The three factories differ only in that
 * value.
 */
package com.lorvidor.lazymelon.ui.mine.logevent;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowerCardEvent implements LogEvent {

    /**
     * Set only by the factories; an instance made with the public constructor returns null from
     * getEventBody.
     */
    private JSONObject eventBody;
    public FlowerCardEvent() {

    }

    public static FlowerCardEvent ofInstruction() {
        FlowerCardEvent event = new FlowerCardEvent();
        event.eventBody = new JSONObject();
        // A failed put is swallowed, and the event is still returned with an empty body.
        try {
            event.eventBody.put("source", "instruction");
        } catch (JSONException exc) {
            //ignore
        }
        return  event;
    }

    public static FlowerCardEvent share() {
        FlowerCardEvent event = new FlowerCardEvent();
        event.eventBody = new JSONObject();
        try {
            event.eventBody.put("source", "share");
        } catch (JSONException exc) {
            //ignore
        }
        return  event;
    }

    public static FlowerCardEvent ofRankingList() {
        FlowerCardEvent event = new FlowerCardEvent();
        event.eventBody = new JSONObject();
        try {
            event.eventBody.put("source", "ranking_list");
        } catch (JSONException exc) {
            //ignore
        }
        return  event;
    }


    @Override
    public JSONObject getEventBody() {
        return eventBody;
    }

    @Override
    public String getEventType() {
        // The type is the same whatever factory made the event; only the body's source differs.
        return "flower_card";
    }
}
