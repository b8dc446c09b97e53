/*
 * Log event "ugc_myvideo" built from a VideoData, copying its id, category, ab, cid, impression id
 * and extra into the body.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UgcToMyVideo implements LogEvent {

    private JSONObject body;
    public UgcToMyVideo(VideoData videoData) {
        body = new JSONObject();
        // A JSONException silently stops the remaining puts, so later keys such as "extra" may be
        // missing; a null videoData throws NullPointerException.
        try {
            body.put("vid", videoData.getVid());
            body.put("category_id", videoData.getCategoryId());
            body.put("ab", videoData.getAb());
            body.put("cid", videoData.getCid());
            body.put("impression_id", videoData.getImpressionId());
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
        return "ugc_myvideo";
    }
}
