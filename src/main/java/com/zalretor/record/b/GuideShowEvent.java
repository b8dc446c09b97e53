/*
 * A LogEvent whose body is an empty JSONObject made once per instance, with a fixed event type
 * string.
 */
package com.zalretor.record.b;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONObject;

public class GuideShowEvent implements LogEvent {

    private JSONObject body;

    public GuideShowEvent() {
        body = new JSONObject();
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "audio_button_guide_show";
    }
}
