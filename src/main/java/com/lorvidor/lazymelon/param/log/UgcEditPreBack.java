package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONObject;

public class UgcEditPreBack implements LogEvent {
    private JSONObject body = new JSONObject();

    public UgcEditPreBack() {
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "ugc_edit_pre_back";
    }
}
