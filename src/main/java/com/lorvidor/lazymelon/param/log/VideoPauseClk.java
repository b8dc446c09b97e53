/*
 * Play log event "video_pause_clk" that keeps the VideoPlayEvent body as built and only defines
 * its event type.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

public final class VideoPauseClk extends VideoPlayEvent {
    public VideoPauseClk(VideoData videoData, EMConstant.VideoPlaySource source, EMConstant.PlayListSource playListSource) {
        super(videoData, source, playListSource);
    }

    @Override
    public String getEventType() {
        return "video_pause_clk";
    }
}
