package com.zalretor.android.chocliz.log;

import com.lorvidor.lazymelon.param.log.CommentBase;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;

/**
 * An audio bullet comment stops (overType: why) after seconds listened, at position.
 */
public class AudioOver extends CommentBase {
    public AudioOver(String source, VideoData videoData, Chocliz chocliz, String overType, int seconds, int position) {
        super(videoData);
        try {
            body.put("source", source);
            body.put("comment_id", chocliz.comment_id);
            body.put("duration", chocliz.duration);
            body.put("over_type", overType);
            body.put("play_seconds", seconds);
            body.put("position", position);
        } catch (JSONException e) {
        }
    }

    @Override
    public String getEventType() {
        return "audio_over";
    }
}
