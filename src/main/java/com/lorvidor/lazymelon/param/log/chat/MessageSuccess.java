package com.lorvidor.lazymelon.param.log.chat;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSuccess implements LogEvent {
    private JSONObject body = new JSONObject();

    public MessageSuccess(EMConstant.ChatSource source, EMConstant.ChatStyle style, long toUid, int duration) {
        try {
            body.put("source", source.toString());
            body.put("style", style.toString());
            body.put("to_uid", toUid);
            body.put("duration", duration);
        } catch (JSONException e) {
        }
    }

    public MessageSuccess(EMConstant.ChatSource source, EMConstant.ChatStyle style, long toUid, int duration, long vid, long categoryId, long commentId) {
        try {
            body.put("source", source.toString());
            body.put("style", style.toString());
            body.put("to_uid", toUid);
            body.put("duration", duration);
            body.put("vid", vid);
            body.put("category_id", categoryId);
            body.put("comment_id", commentId);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "message_success";
    }
}
