package com.zalretor.android.chocliz.log;

import com.lorvidor.lazymelon.log.LogEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How long the first audio bullet comment of a video took to load, and whether it did ("success",
 * "fail" with the error).
 */
public class AudioFirstPlay implements LogEvent {
    private final JSONObject body = new JSONObject();

    public AudioFirstPlay(String result, long cost, long commentId, Throwable error) {
        try {
            body.put("result", result);
            body.put("cost", cost);
            body.put("comment_id", commentId);
            if (error != null) {
                body.put("error", String.valueOf(error.getMessage()));
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public String getEventType() {
        return "audio_first_play";
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }
}
