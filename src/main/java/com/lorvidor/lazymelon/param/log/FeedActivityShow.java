package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONObject;

public class FeedActivityShow implements LogEvent {
    private JSONObject body = new JSONObject();

    public FeedActivityShow() {
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "feed_activity_show";
    }
}
