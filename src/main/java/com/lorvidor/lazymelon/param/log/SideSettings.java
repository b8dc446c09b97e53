/*
 * Log event of type "settings" whose body is one empty JSON object, made per instance and returned
 * on every call.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONObject;

@Deprecated
public class SideSettings implements LogEvent {
    private final JSONObject body = new JSONObject();

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "settings";
    }
}
