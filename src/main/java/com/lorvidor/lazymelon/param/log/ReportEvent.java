package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportEvent implements LogEvent {
    private JSONObject body = new JSONObject();

    public ReportEvent(VideoData videoData, EMConstant.FeedBackEventSource source) {
        try {
            LogBodies.putVideo(body, videoData);
            body.put("source", source.toString());
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "report";
    }
}
