package com.zalretor.android.chocliz.log;

import com.lorvidor.lazymelon.param.log.CommentBase;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;

/**
 * An audio bullet comment could not play; reason is where it failed (download, player).
 */
public class AudioPlayFail extends CommentBase {
    public AudioPlayFail(String source, VideoData videoData, Chocliz chocliz, String reason) {
        super(videoData);
        try {
            body.put("source", source);
            body.put("comment_id", chocliz.comment_id);
            body.put("duration", chocliz.duration);
            body.put("reason", reason);
        } catch (JSONException e) {
        }
    }

    @Override
    public String getEventType() {
        return "audio_play_fail";
    }
}
