/*
 * Reports a named live event with room, show and author ids and an optional list position.
 */
package com.zalretor.live.log;

import com.zalretor.live.log.base.LiveLogEvent;

public class PositionLog {

    public static void logWithPosition(int position, String event, long roomId, long authorId, long showId) {
        LiveLogEvent ev = LiveLogEvent.create().setEventType(event).setRoomId(roomId).setShowId(showId).setAuthorId(authorId);
        // -1 means no position; others are reported one-based
        if (position != -1) {
            // For example, index 0 goes out as 1.
            ev.put("position", position + 1);
        }
        ev.report();
    }
}
