/*
 * A barlayer_close event whose body stays empty unless a caller adds keys to the returned object.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONObject;

@Deprecated
public class BarLayerCloseEvent implements LogEvent{

    private JSONObject body = new JSONObject();

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "barlayer_close";
    }
}
