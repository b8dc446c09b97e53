/*
 * Builds log events for the author page, where each factory fixes the event type and ofSource also
 * adds a "source" field to the JSON body. ofMyself is ofSource with "myself". The private
 * constructor means instances come only from the factories.
 */
package com.lorvidor.lazymelon.ui.mine.logevent;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorPageEvent implements LogEvent {

    /**
     * Starts empty; only ofSource adds a field.
     */
    private JSONObject eventBody;
    private String eventType;

    public static AuthorPageEvent ofMyself() {
        return ofSource("myself");
    }

    public static AuthorPageEvent ofSource(String src) {
        AuthorPageEvent event = new AuthorPageEvent("author_page");

        // If put fails, the exception is swallowed and the event is returned with an empty body.
        try {
            event.eventBody.put("source", src);
        } catch (JSONException exc) {
            // ignore
        }
        return event;
    }

    public static AuthorPageEvent receiveFlower() {
        return new AuthorPageEvent("author_receive_flower");
    }

    public static AuthorPageEvent follow() {
        return new AuthorPageEvent("author_page_follow");
    }

    public static AuthorPageEvent fan() {
        return new AuthorPageEvent("author_page_fan");
    }

    public static AuthorPageEvent work() {
        return new AuthorPageEvent("author_page_work");
    }

    /**
     * Each instance gets its own body object, so adding fields to one event never changes another.
     */
    private AuthorPageEvent(String type) {
        eventBody = new JSONObject();
        eventType = type;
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
