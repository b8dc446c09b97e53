package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportEnter implements LogEvent {
    private JSONObject body = new JSONObject();

    public ReportEnter(VideoData videoData, String source) {
        try {
            LogBodies.putVideo(body, videoData);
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
        return "report_enter";
    }
}
