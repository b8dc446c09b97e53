package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareSuccess implements LogEvent {
    private JSONObject body = new JSONObject();

    public ShareSuccess(VideoData videoData, EMConstant.ShareMethod shareMethod) {
        try {
            LogBodies.putVideo(body, videoData);
            body.put("source", shareMethod.toString());
        } catch (JSONException e) {
        }
    }

    public ShareSuccess(VideoData videoData, EMConstant.ShareMethod shareMethod, String type) {
        try {
            LogBodies.putVideo(body, videoData);
            body.put("source", shareMethod.toString());
            body.put("type", type);
        } catch (JSONException e) {
        }
    }

    public ShareSuccess(VideoData videoData, EMConstant.ShareMethod shareMethod, String type, long cost) {
        try {
            LogBodies.putVideo(body, videoData);
            body.put("source", shareMethod.toString());
            body.put("type", type);
            body.put("cost", cost);
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "share_success";
    }
}
