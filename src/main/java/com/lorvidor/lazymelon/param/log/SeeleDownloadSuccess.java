package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeleDownloadSuccess implements LogEvent {
    private JSONObject body = new JSONObject();

    public SeeleDownloadSuccess(String moduleId, int moduleVersion) {
        try {
            body.put("module_id", moduleId);
            body.put("module_version", moduleVersion);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "seele_download_success";
    }
}
