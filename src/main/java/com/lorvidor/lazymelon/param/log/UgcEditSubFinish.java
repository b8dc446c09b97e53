package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONObject;

public class UgcEditSubFinish implements LogEvent {
    private JSONObject body = new JSONObject();

    public UgcEditSubFinish() {
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "ugc_edit_sub_finish";
    }
}
