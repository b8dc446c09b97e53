/*
 * Builds an author_page event from a comment view: video fields, a source and the author id. The
 * shorter constructor delegates with source com_layer, so both paths build the same keys.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CommentClickAuthorLog implements LogEvent {
    private JSONObject body = new JSONObject();

    public CommentClickAuthorLog(VideoData videoData, long authorId){
        this("com_layer", videoData, authorId);
    }
    public CommentClickAuthorLog(String source, VideoData videoData, long authorId){
        // These events share the author_page type with AuthorPageClick but carry vid, cid and
        // impression_id, which that class does not.
        try {
            body.put("vid", videoData.getVid());
            body.put("source", source);
            body.put("category_id", videoData.getCategoryId());
            body.put("cid", videoData.getCid());
            body.put("impression_id", videoData.getImpressionId());
            body.put("author_id", authorId);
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
        return "author_page";
    }
}
