package com.lorvidor.lazymelon.param.log.webcache;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadErrorLog implements LogEvent {
    public static final String eventName = "web_cache_download_error";

    private JSONObject body = new JSONObject();

    public DownLoadErrorLog(String url, String md5, String reason) {
        try {
            body.put("url", url);
            body.put("md5", md5);
            body.put("reason", reason);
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
