package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgClick implements LogEvent {
    private JSONObject body = new JSONObject();

    public PushMsgClick(String messageId, String pushId, EMConstant.PushFrom from) {
        try {
            body.put("message_id", messageId);
            body.put("push_id", pushId);
            body.put("from", from.toString());
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "push_msg_click";
    }
}
