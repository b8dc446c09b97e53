package com.lorvidor.lazymelon.param.log.webcache;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class UnZipErrorLog implements LogEvent {
    public static final String eventName = "web_cache_unzip_error";

    private JSONObject body = new JSONObject();

    public UnZipErrorLog(String name, String md5) {
        try {
            body.put("name", name);
            body.put("md5", md5);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return eventName;
    }
}
