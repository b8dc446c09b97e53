package com.zalretor.android.chocliz.view.audio_record;

import com.lorvidor.lazymelon.param.log.CommentBase;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;

/**
 * Logs the record steps of the feed's bullet comments as "audio_record" events, one "action"
 * each; nothing is logged without a video.
 */
public class FeedChoclizAudioLogListener implements AudioLogListener {

    private void log(VideoData videoData, String action, String key, Object value) {
        if (videoData == null) {
            return;
        }
        CommentBase event = new CommentBase(videoData) {
            @Override
            public String getEventType() {
                return "audio_record";
            }
        };
        try {
            event.getEventBody().put("source", "feed");
            event.getEventBody().put("action", action);
            if (key != null) {
                event.getEventBody().put(key, value);
            }
        } catch (JSONException e) {
        }
        EventLogger.getInstance().logEvent(event);
    }

    @Override
    public void onAudioEventDown(VideoData videoData) {
        log(videoData, "down", null, null);
    }

    @Override
    public void onAudioEventUp(VideoData videoData, boolean isLogin) {
        log(videoData, "up", "is_login", isLogin ? 1 : 0);
    }

    @Override
    public void onAudioSuccess(VideoData videoData, Chocliz chocliz) {
        log(videoData, "success", "comment_id", chocliz.comment_id);
    }

    @Override
    public void onAudioFail(VideoData videoData, String reason) {
        log(videoData, "fail", "reason", reason);
    }

    @Override
    public void onAudioShort(VideoData videoData) {
        log(videoData, "short", null, null);
    }

    @Override
    public void onAudioCancel(VideoData videoData) {
        log(videoData, "cancel", null, null);
    }
}
