package com.zalretor.android.chocliz.log;

import com.lorvidor.lazymelon.param.log.CommentBase;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;

/**
 * An audio bullet comment starts playing (playType: how), at position of total.
 */
public class AudioPlay extends CommentBase {
    public AudioPlay(String source, VideoData videoData, Chocliz chocliz, String playType, int position, int total) {
        super(videoData);
        try {
            body.put("source", source);
            body.put("comment_id", chocliz.comment_id);
            body.put("duration", chocliz.duration);
            body.put("play_type", playType);
            body.put("position", position);
            body.put("total", total);
        } catch (JSONException e) {
        }
    }

    @Override
    public String getEventType() {
        return "audio_play";
    }
}
