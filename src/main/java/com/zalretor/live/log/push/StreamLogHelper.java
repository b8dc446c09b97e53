/*
 * Static shortcuts that build a LiveLogEvent for common live-room events and report it at once.
 * Room and show ids equal to 0 are left out of the body rather than sent as zero, and setSource
 * drops a null or empty source.
 */
package com.zalretor.live.log.push;

import com.zalretor.live.log.base.LiveLogEvent;

public class StreamLogHelper {

    public static void reportWithSource(long roomId, long showId, String eventType, String source) {
        LiveLogEvent event = LiveLogEvent.create().setEventType(eventType);

        if (roomId != 0) {
            event.setRoomId(roomId);
        }
        if (showId != 0) {
            event.setShowId(showId);
        }
        event.setSource(source);

        event.report();
    }

    public static void reportWithDuration(long roomId, long showId, String eventType, long duration) {
        LiveLogEvent event = LiveLogEvent.create().setEventType(eventType);

        if (roomId != 0) {
            event.setRoomId(roomId);
        }
        if (showId != 0) {
            event.setShowId(showId);
        }

        // Written without a check, so a zero duration is still reported, unlike zero ids.
        event.put("duration", duration);
        event.report();
    }

    public static void reportBannerClick(int position) {

        LiveLogEvent.create().setEventType("stream_banner_clk")
                .put("position", position)
                .report();
    }
}
