/*
 * Log event "update" whose body records the update source as a string under "source".
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UpdateEvent implements LogEvent {

    private JSONObject body;

    public UpdateEvent(EMConstant.UpdateEventSource source) {
        body = new JSONObject();
        // A null source throws NullPointerException before put; a JSONException is ignored.
        try {
            body.put("source", source.toString());
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "update";
    }
}
