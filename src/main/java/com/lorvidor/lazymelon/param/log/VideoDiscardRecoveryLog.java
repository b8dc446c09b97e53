/*
 * Log event "video_discard_recovery" whose body wraps the given JSON array of video ids under
 * "vids".
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDiscardRecoveryLog implements LogEvent {

    private JSONObject body;

    public VideoDiscardRecoveryLog(JSONArray array) {
        body = new JSONObject();
        try {
            // A JSONException is printed and the body stays empty.
            body.put("vids", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "video_discard_recovery";
    }
}
