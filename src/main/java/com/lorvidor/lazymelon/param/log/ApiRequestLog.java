package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestLog implements LogEvent {
    private JSONObject body = new JSONObject();

    public ApiRequestLog(EMConstant.WebLoadSource source, String url, double cost) {
        try {
            body.put("source", source.toString());
            body.put("url", url);
            body.put("cost", cost);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "api_request";
    }
}
