package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONObject;

public class PageVerticalLoadingEvent implements LogEvent {
    private JSONObject body = new JSONObject();

    public PageVerticalLoadingEvent() {
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "page_vertical_loading";
    }
}
