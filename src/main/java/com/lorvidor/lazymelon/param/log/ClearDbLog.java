/*
 * Builds a clear_db event whose body nests the count under extra. For example, a count of 3 gives
 * {"extra":{"clear_db_num":3}}.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearDbLog  implements LogEvent{

    private JSONObject body = new JSONObject();
    public ClearDbLog(int count){
        try {
            // The extra object is attached only after its key is set, so a failure there leaves
            // the body empty.
            JSONObject extra = new JSONObject();
            extra.put("clear_db_num",count);
            body.put("extra",extra);
        }catch (JSONException e){

        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "clear_db";
    }

}
