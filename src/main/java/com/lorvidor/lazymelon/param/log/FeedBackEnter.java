package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONObject;

public class FeedBackEnter implements LogEvent {
    private JSONObject body = new JSONObject();

    public FeedBackEnter() {
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "feedback_enter";
    }
}
