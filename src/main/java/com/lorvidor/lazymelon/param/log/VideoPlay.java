/*
 * Play log event "video_play" that keeps the VideoPlayEvent body as built and only defines its
 * event type.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

@Deprecated
public final class VideoPlay extends VideoPlayEvent {
    public VideoPlay(VideoData video, EMConstant.VideoPlaySource source, EMConstant.PlayListSource playListSource) {
        super(video, source, playListSource);
    }

    @Override
    public String getEventType() {
        return "video_play";
    }
}
