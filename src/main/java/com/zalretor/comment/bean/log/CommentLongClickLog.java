package com.zalretor.comment.bean.log;

import com.lorvidor.lazymelon.param.log.CommentBase;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;

/**
 * A comment long-pressed (its option menu opened) on the comment layer.
 */
public class CommentLongClickLog extends CommentBase {
    public CommentLongClickLog(String layer, VideoData videoData) {
        super(videoData);
        try {
            body.put("layer", layer);
        } catch (JSONException e) {
        }
    }

    @Override
    public String getEventType() {
        return "com_long_click";
    }
}
