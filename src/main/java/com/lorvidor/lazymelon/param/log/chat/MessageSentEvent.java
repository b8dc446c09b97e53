package com.lorvidor.lazymelon.param.log.chat;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSentEvent implements LogEvent {
    private JSONObject body = new JSONObject();

    public MessageSentEvent(EMConstant.ChatSource source, EMConstant.ChatStyle style, long toUid) {
        try {
            body.put("source", source.toString());
            body.put("style", style.toString());
            body.put("to_uid", toUid);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "message_sent";
    }
}
