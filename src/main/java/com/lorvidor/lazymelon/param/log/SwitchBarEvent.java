/*
 * Log event "bar_switch" whose body copies the video id, category id and extra data from the given
 * VideoData at construction.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SwitchBarEvent implements LogEvent {
    protected JSONObject body;

    public SwitchBarEvent(VideoData videoData) {

        body = new JSONObject();
        // A JSONException stops the remaining puts and is swallowed, so the body keeps only keys
        // written before it.
        try {
            body.put("vid", videoData.getVid());
            body.put("category_id", videoData.getCategoryId());
            body.put("extra", videoData.getExtra());
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "bar_switch";
    }
}
