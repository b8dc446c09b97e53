package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import org.json.JSONException;
import org.json.JSONObject;

public class PushVideoClick implements LogEvent {
    private JSONObject body = new JSONObject();

    public PushVideoClick(VideoData videoData, String pushId, String displayMode, String from) {
        try {
            LogBodies.putVideo(body, videoData);
            body.put("push_id", pushId);
            body.put("display_mode", displayMode);
            body.put("from", from);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "push_video_click";
    }
}
