package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONObject;

public class UgcBackMosaic implements LogEvent {
    private JSONObject body = new JSONObject();

    public UgcBackMosaic() {
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "ugc_back_mosaic";
    }
}
