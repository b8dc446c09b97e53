package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONObject;

public class FeedActivity implements LogEvent {
    private JSONObject body = new JSONObject();

    public FeedActivity() {
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "feed_activity";
    }
}
