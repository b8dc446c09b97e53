package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONObject;

public class UgcFinishMosaic implements LogEvent {
    private JSONObject body = new JSONObject();

    public UgcFinishMosaic() {
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "ugc_finish_mosaic";
    }
}
