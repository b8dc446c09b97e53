package com.zalretor.comment.bean.log;

import com.lorvidor.lazymelon.param.log.CommentBase;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;

/**
 * A step of writing a comment (type_comment, write_comment, post_comment, comment_success,
 * comment_fail) on the comment layer ("main" sheet or "second" reply page).
 */
public class CommentUserOptionLog extends CommentBase {
    public CommentUserOptionLog(String layer, String option, VideoData videoData) {
        super(videoData);
        try {
            body.put("layer", layer);
            body.put("option", option);
        } catch (JSONException e) {
        }
    }

    @Override
    public String getEventType() {
        return "com_user_option";
    }
}
