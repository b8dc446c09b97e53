/*
 * Play log event "effective_play" that reuses the VideoPlayEvent body unchanged and only supplies
 * its own event type.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

@Deprecated
public class VideoEffectivePlay extends VideoPlayEvent {
    public VideoEffectivePlay(VideoData videoData, EMConstant.VideoPlaySource source, EMConstant.PlayListSource
            playListSource) {
        super(videoData, source, playListSource);
    }

    @Override
    public String getEventType() {
        return "effective_play";
    }
}
