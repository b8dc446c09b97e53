package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONObject;

public class UgcEditPreview implements LogEvent {
    private JSONObject body = new JSONObject();

    public UgcEditPreview() {
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "ugc_edit_preview";
    }
}
