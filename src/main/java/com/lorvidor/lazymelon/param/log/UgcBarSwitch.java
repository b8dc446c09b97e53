/*
 * Log event "ugc_bar_switch" holding the current category id and the bar source, filled once in
 * the constructor.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UgcBarSwitch implements LogEvent {
    private JSONObject body;

    public UgcBarSwitch(EMConstant.SwitchBarSource source, int categoryId) {
        body = new JSONObject();
        try {
            body.put("category_id", categoryId);
            // The source enum is put as an object, not converted with toString; a JSONException
            // here is ignored.
            body.put("source", source);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "ugc_bar_switch";
    }
}
