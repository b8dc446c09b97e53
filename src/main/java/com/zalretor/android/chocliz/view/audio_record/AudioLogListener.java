package com.zalretor.android.chocliz.view.audio_record;

import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * Logs the steps of recording a bullet comment on a video.
 */
public interface AudioLogListener {
    void onAudioEventDown(VideoData videoData);

    void onAudioEventUp(VideoData videoData, boolean isLogin);

    void onAudioSuccess(VideoData videoData, Chocliz chocliz);

    void onAudioFail(VideoData videoData, String reason);

    void onAudioShort(VideoData videoData);

    void onAudioCancel(VideoData videoData);
}
