package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareFail implements LogEvent {
    private JSONObject body = new JSONObject();

    public ShareFail(VideoData videoData, EMConstant.ShareMethod shareMethod, String reason) {
        try {
            LogBodies.putVideo(body, videoData);
            body.put("source", shareMethod.toString());
            body.put("reason", reason);
        } catch (JSONException e) {
        }
    }

    public ShareFail(VideoData videoData, EMConstant.ShareMethod shareMethod, String reason, String type) {
        try {
            LogBodies.putVideo(body, videoData);
            body.put("source", shareMethod.toString());
            body.put("reason", reason);
            body.put("type", type);
        } catch (JSONException e) {
        }
    }

    public ShareFail(VideoData videoData, EMConstant.ShareMethod shareMethod, String reason, String type, long time) {
        try {
            LogBodies.putVideo(body, videoData);
            body.put("source", shareMethod.toString());
            body.put("reason", reason);
            body.put("type", type);
            body.put("time", time);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "share_fail";
    }
}
