package com.lorvidor.lazymelon.param.log;

import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a video's identifying fields into a log body, under the keys the play events use.
 */
public class LogBodies {

    public static void putVideo(JSONObject body, VideoData videoData) throws JSONException {
        body.put("vid", videoData.getVid());
        body.put("category_id", videoData.getCategoryId());
        body.put("strategy", videoData.getStrategy());
        body.put("score", videoData.getScore());
        body.put("ab", videoData.getAb());
        body.put("author_type", videoData.getAuthorType());
        body.put("author_id", videoData.getAuthorId());
        body.put("cid", videoData.getCid());
        body.put("impression_id", videoData.getImpressionId());
    }
}
