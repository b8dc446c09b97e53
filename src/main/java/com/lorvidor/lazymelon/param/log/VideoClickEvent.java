/*
 * Abstract base for video click log events: the constructor fills a shared body with the video's
 * ids, ranking fields, comment count, click source and extra data, and subclasses supply
 * getEventType.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public abstract class VideoClickEvent implements LogEvent {
    protected JSONObject body;

    public VideoClickEvent(VideoData videoData, EMConstant.VideoClickSource source) {
        // Puts run in order; a JSONException stops the rest and is swallowed, so keys after the
        // failing one, such as "extra", are absent.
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

            body.put("comm_cnts", videoData.getCommentNum());
            // A null source throws NullPointerException here, which the JSONException catch does
            // not handle.
            body.put("source", source.toString());
            body.put("extra", videoData.getExtra());
        } catch (JSONException e) {
        }
    }
    @Override
    public JSONObject getEventBody() {
        return body;
    }
}
