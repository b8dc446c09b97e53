package com.zalretor.comment.bean.log;

import com.lorvidor.lazymelon.param.log.CommentBase;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;

/**
 * The comment sheet pulled up, from source (the floating comment or the feed's comment icon).
 */
public class CommentPullLog extends CommentBase {
    public CommentPullLog(String source, VideoData videoData) {
        super(videoData);
        try {
            body.put("source", source);
        } catch (JSONException e) {
        }
    }

    @Override
    public String getEventType() {
        return "com_layer_pull";
    }
}
