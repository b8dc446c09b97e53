package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareClick implements LogEvent {
    private JSONObject body = new JSONObject();

    public ShareClick(VideoData videoData, EMConstant.ShareMethod shareMethod, String title) {
        try {
            LogBodies.putVideo(body, videoData);
            body.put("source", shareMethod.toString());
            body.put("title", title);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "share_click";
    }
}
