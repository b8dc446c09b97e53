/*
 * Log event built from a VideoData, copying six video and author fields into a JSON body once at
 * construction and reporting it under the fixed type "servant_service_show".
 */
package com.lorvidor.lazymelon.chat;

import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天服务曝光日志
 * 属性：vid、category_id、ab、strategy、author_type、author_id
 */
@Deprecated
public class ServantShowLog implements LogEvent {
    private JSONObject body;

    public ServantShowLog(VideoData vd) {
        body = new JSONObject();
        try {
            body.put("vid", vd.getVid());
            body.put("category_id", vd.getCategoryId());
            body.put("ab", vd.getAb());
            body.put("strategy", vd.getStrategy());
            body.put("author_type", vd.getAuthorType());
            body.put("author_id", vd.getAuthorId());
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
        return "servant_service_show";
    }
}
