/*
 * Log event "update_notice" with an empty body made once per instance, so additions through
 * getEventBody persist for that instance.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONObject;

@Deprecated
public class UpdateNotice implements LogEvent {

    private JSONObject body;

    public UpdateNotice() {
        body = new JSONObject();
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "update_notice";
    }
}
