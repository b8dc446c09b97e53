package com.lorvidor.lazymelon.param.log.chat;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFail implements LogEvent {
    private JSONObject body = new JSONObject();

    public MessageFail(EMConstant.ChatSource source, EMConstant.ChatStyle style) {
        try {
            body.put("source", source.toString());
            body.put("style", style.toString());
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "message_fail";
    }
}
