/*
 * Static helpers that report the live entrance being shown and a room being clicked.
 */
package com.zalretor.live.log;

import com.zalretor.live.log.base.LiveLogEvent;

public class EntranceLog {

    public static void entranceShow() {
        LiveLogEvent.create().setEventType("stream_entrance_show").report();
    }

    public static void roomClick(long uid, long authorId, long showId) {
        // The uid argument goes out as the room id.
        LiveLogEvent.create().setEventType("stream_room_clk").setRoomId(uid).setAuthorId(authorId).setShowId(showId).report();
    }
}
