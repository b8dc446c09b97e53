package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONObject;

public class PageHorizontalLoadingEvent implements LogEvent {
    private JSONObject body = new JSONObject();

    public PageHorizontalLoadingEvent() {
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "page_horizontal_loading";
    }
}
