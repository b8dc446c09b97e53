/*
 * Play log event "play_fail" that adds the player error code under "err_code" after the shared
 * VideoPlayEvent body is built.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;

@Deprecated
public final class VideoPlayFail extends VideoPlayEvent {
    public VideoPlayFail(VideoData videoData, int errCode, EMConstant.VideoPlaySource source, EMConstant.PlayListSource
            playListSource) {
        super(videoData, source, playListSource);
        // A JSONException is printed and the code is left out.
        try {
            body.put("err_code", errCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getEventType() {
        return "play_fail";
    }
}
