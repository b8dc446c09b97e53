/*
 * Log event "video_raw_info" carrying a size string under "size"; the body field is protected so
 * subclasses can extend it.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UgcVideoRawInfo implements LogEvent {
    protected JSONObject body;

    public UgcVideoRawInfo(String size) {

        body = new JSONObject();
        // A JSONException is swallowed, leaving the body empty.
        try {
            body.put("size", size);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "video_raw_info";
    }
}
