/*
 * Builds a barpage event from the current video's id, category and extra data, plus the page
 * source.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class BarHomeEnter implements LogEvent {
    private JSONObject body = new JSONObject();

    public BarHomeEnter(EMConstant.BarPageSource source, VideoData videoData) {
        try {
            body.put("vid", videoData.getVid());
            body.put("category_id", videoData.getCategoryId());
            // The enum itself is stored, not its toString() result. A null source simply leaves
            // the key out.
            body.put("source", source);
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
        return "barpage";
    }
}
