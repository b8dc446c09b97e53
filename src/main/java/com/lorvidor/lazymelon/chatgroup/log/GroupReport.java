package com.lorvidor.lazymelon.chatgroup.log;

import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

/** The "group_report" event of the chat group, its fields put into the body as its caller passes them. */
public class GroupReport implements LogEvent {
    protected JSONObject body = new JSONObject();

    public GroupReport(String group_id) {
        try {
            body.put("group_id", group_id);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "group_report";
    }
}
