package com.zalretor.comment.bean.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How an operation ended (option, e.g. audio_upload; status success or fail) and the seconds it took.
 */
public class OptionStatusLog implements LogEvent {

    private final JSONObject body = new JSONObject();

    public OptionStatusLog(String option, String status, double use) {
        try {
            body.put("option", option);
            body.put("status", status);
            body.put("use", use);
        } catch (JSONException e) {
        }
    }

    @Override
    public String getEventType() {
        return "option_status";
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }
}
