package com.zalretor.comment.bean.log;

import com.lorvidor.lazymelon.param.log.CommentBase;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;

/**
 * A comment reported, from source.
 */
public class CommentReportLog extends CommentBase {
    public CommentReportLog(String source, VideoData videoData, long commentId) {
        super(videoData);
        try {
            body.put("source", source);
            body.put("comment_id", commentId);
        } catch (JSONException e) {
        }
    }

    @Override
    public String getEventType() {
        return "com_report";
    }
}
