package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONObject;

public class SideActivity implements LogEvent {
    private JSONObject body = new JSONObject();

    public SideActivity() {
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "side_activity";
    }
}
