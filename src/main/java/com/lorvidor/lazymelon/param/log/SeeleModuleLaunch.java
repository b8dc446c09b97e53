package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeleModuleLaunch implements LogEvent {
    private JSONObject body = new JSONObject();

    public SeeleModuleLaunch(String packageName, int versionCode) {
        try {
            body.put("package", packageName);
            body.put("version_code", versionCode);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "seele_module_launch";
    }
}
