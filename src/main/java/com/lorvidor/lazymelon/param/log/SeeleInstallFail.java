package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeleInstallFail implements LogEvent {
    private JSONObject body = new JSONObject();

    public SeeleInstallFail(String moduleId, int moduleVersion, String reason) {
        try {
            body.put("module_id", moduleId);
            body.put("module_version", moduleVersion);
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
        return "seele_install_fail";
    }
}
