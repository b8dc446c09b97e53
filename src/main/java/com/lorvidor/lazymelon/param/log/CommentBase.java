/*
 * Base for comment log events. The constructor copies the video's id, category, strategy, score,
 * ab, author and impression fields into body. Subclasses supply the event type and may add keys
 * after super().
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public abstract class CommentBase implements LogEvent{
    protected JSONObject body;
    public CommentBase(VideoData videoData) {
        try {
            // The body is created before any put, so it is never null after construction, even
            // when a put fails. A null videoData throws NullPointerException.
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
            body.put("extra", videoData.getExtra());
        } catch (JSONException e) {
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }
}
