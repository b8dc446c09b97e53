package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

/** The "group_banner_request_fail" event of the chat group, its fields put into the body as its caller passes them. */
public class GroupBannerRequestFail implements LogEvent {
    protected JSONObject body = new JSONObject();

    public GroupBannerRequestFail(String reason) {
        try {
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
        return "group_banner_request_fail";
    }
}
