/*
 * Abstract base for video play log events: it builds one JSON body from VideoData with ids,
 * ranking fields, topic info and a play source, then lets PlaySourceTracker add its global keys.
 * Subclass constructors call one of these constructors, may add their own keys to body, and supply
 * the event type.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedVideoUtils;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.PlaySourceTracker;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public abstract class VideoPlayEvent implements LogEvent {
    protected JSONObject body;

    public VideoPlayEvent(VideoData videoData, EMConstant.VideoPlaySource source,
                          EMConstant.PlayListSource playListSource) {
        // A null enum source becomes a null string, which makes the other constructor fall back to
        // PlaySourceTracker's current play source.
        this(videoData, source == null ? null : source.toString(), playListSource);
    }

    public VideoPlayEvent(VideoData videoData, String source,
                          EMConstant.PlayListSource playListSource) {

        // A JSONException stops all later puts and also skips the global params, since addParams
        // sits inside the same try.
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

            // Topic videos get vc 1 plus their topic id and position; other videos get only vc 0.
            if (FeedVideoUtils.isTopicVideo(videoData)) {
                body.put("vc", 1);
                body.put("vc_id", videoData.getVc_id());
                body.put("position", getVcPosition(videoData));
            } else {
                body.put("vc", 0);
            }
            if (source == null) {
                body.put("source", PlaySourceTracker.getPlaySource());
            } else {
                body.put("source", source);
            }
            body.put("comm_cnts", videoData.getCommentNum());
            body.put("extra", videoData.getExtra());

            // 全局参数 添加埋点
            PlaySourceTracker.addParams(body);
        } catch (JSONException e) {
        }
    }

    /**
     * 当前索引等于话题长度时返回 -1，否则返回当前索引
     */
    private int getVcPosition(VideoData videoData) {
        if (videoData.getCur_topic_len() == videoData.getCur_topic_vid_idx()) {
            return -1;
        } else {
            return videoData.getCur_topic_vid_idx();
        }
    }

    @Override
    public JSONObject getEventBody() {
        return body;
    }
}
