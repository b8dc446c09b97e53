package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

public class SideNotice implements LogEvent {
    private JSONObject body = new JSONObject();

    public SideNotice(EMConstant.SideSource source) {
        try {
            body.put("source", source.toString());
        } catch (JSONException e) {
        }
    }

    public SideNotice(EMConstant.SideSource source, int msgType) {
        try {
            body.put("source", source.toString());
            body.put("msg_type", msgType);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "side_notice";
    }
}
