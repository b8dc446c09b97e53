/*
 * Play log event "video_over" that adds watch totals to the VideoPlayEvent body: total watched
 * time from loop count and end point, play count as that total over the duration, and pause time
 * in seconds.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;

public class VideoOver extends VideoPlayEvent {
    public VideoOver(VideoData videoData, EMConstant
            .VideoPlaySource source, EMConstant.PlayListSource playListSource, double playEndPoint, int loopCount, int commentShow, long startTime, long endTime, int pos, long position, long pauseMillis) {
        super(videoData, source, playListSource);

        // Example: duration 10, loopCount 2, playEndPoint 3.5 gives total 23.5 and a play count of
        // 2.35 after rounding to two places; a zero duration leaves the count at 0.
        double totalDuration = videoData.getDuration() * loopCount + playEndPoint;
        double playCounts = 0;
        int duration = videoData.getDuration();
        if (duration != 0) {
            playCounts = totalDuration / duration;
            playCounts = Math.round(playCounts * 100) / 100d;
        }

        try {
            body.put("play_end_point", playEndPoint);
            body.put("video_duration", videoData.getDuration());
            body.put("duration", totalDuration);
            body.put("comm_cnts", videoData.getCommentNum());
            body.put("comm_show", commentShow);
            body.put("play_cnts", playCounts);
            // Milliseconds become seconds, so 1500 is logged as 1.5.
            body.put("pause_duration", ((double) pauseMillis / 1000d));
        } catch (JSONException e) {
        }
    }

    @Override
    public String getEventType() {
        return "video_over";
    }
}
