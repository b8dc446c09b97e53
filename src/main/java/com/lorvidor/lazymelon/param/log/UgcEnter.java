/*
 * Log event "ugc_enter" whose body holds only the category id under "category_id".
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UgcEnter implements LogEvent {
    /**
     * Protected, so subclasses can add keys to the same body.
     */
    protected JSONObject body;

    public UgcEnter(EMConstant.UgcEnterEventSource source, int categoryId) {
        body = new JSONObject();
        // A JSONException is swallowed, leaving the body empty.
        try {
            body.put("category_id", categoryId);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "ugc_enter";
    }
}
