/*
 * Log event "ugc_bar_select" recording a move from one category to another, with both category ids
 * and the bar source in its body.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UgcBarSelect implements LogEvent {
    private JSONObject body;

    public UgcBarSelect(EMConstant.SwitchBarSource source, int categoryId, int categoryIdTo) {
        body = new JSONObject();
        try {
            body.put("category_id", categoryId);
            body.put("category_id_to", categoryIdTo);
            // The source enum is put as the object itself rather than its toString result; a
            // JSONException is ignored.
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
        return "ugc_bar_select";
    }
}
