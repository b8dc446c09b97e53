package com.zalretor.comment.bean.log;

import com.lorvidor.lazymelon.param.log.CommentBase;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;

/**
 * The media volume while a video's audio comments play (type: which reading).
 */
public class AudioVolumeLog extends CommentBase {
    public AudioVolumeLog(String type, VideoData videoData, int volume) {
        super(videoData);
        try {
            body.put("type", type);
            body.put("volume", volume);
        } catch (JSONException e) {
        }
    }

    @Override
    public String getEventType() {
        return "audio_volume";
    }
}
