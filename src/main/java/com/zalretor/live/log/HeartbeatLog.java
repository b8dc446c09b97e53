/*
 * Reports one heartbeat event for a stream, stamped with the room, show and author ids and the
 * current wall-clock time in milliseconds.
 */
package com.zalretor.live.log;

import com.zalretor.live.log.base.LiveLogEvent;

public class HeartbeatLog {

    public static void heartbeat(long authorId, long roomId, long showId) {
        LiveLogEvent.create().setEventType("stream_heart_beat").setRoomId(roomId).setShowId(showId).setAuthorId(authorId)
                .put("time", System.currentTimeMillis())
                .report();
    }
}
