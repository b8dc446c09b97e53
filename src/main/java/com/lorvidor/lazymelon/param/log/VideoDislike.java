/*
 * Final log event "video_not_interested" whose body copies the video's id, category, strategy,
 * score, ab, author type and id, cid and impression id from VideoData.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public final class VideoDislike implements LogEvent {
    protected JSONObject body;

    public VideoDislike(VideoData videoData) {
        // Unlike the play and click events, no source, comment count or extra is recorded; a
        // JSONException silently stops the remaining puts.
        try {
            body = new JSONObject();
            body.put("vid", videoData.getVid());
            body.put("category_id", videoData.getCategoryId());
            body.put("strategy", videoData.getStrategy());
            body.put("score", videoData.getScore());
            body.put("ab", videoData.getAb());
            body.put("author_type", videoData.getAuthorType());
            body.put("author_id", videoData.getAuthorId());
            body.put("cid", videoData.getCid());
            body.put("impression_id", videoData.getImpressionId());

        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "video_not_interested";
    }
}
