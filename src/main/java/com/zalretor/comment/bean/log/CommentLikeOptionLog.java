package com.zalretor.comment.bean.log;

import com.lorvidor.lazymelon.param.log.CommentBase;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;

/**
 * A comment liked (like true) or unliked on the comment layer.
 */
public class CommentLikeOptionLog extends CommentBase {
    public CommentLikeOptionLog(String layer, boolean like, String option, VideoData videoData) {
        super(videoData);
        try {
            body.put("layer", layer);
            body.put("like", like);
            body.put("option", option);
        } catch (JSONException e) {
        }
    }

    @Override
    public String getEventType() {
        return "com_like_option";
    }
}
