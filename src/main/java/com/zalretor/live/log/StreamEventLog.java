/*
 * Static helpers for stream-level events: room enter and leave failures with their reason text,
 * author main-page shows, paid-list competition and end-of-show recommendations, each reported as
 * one LiveLogEvent.
 */
package com.zalretor.live.log;

import com.zalretor.live.log.base.LiveLogEvent;

public class StreamEventLog {

    public static void enterRoomFailed(String msg) {
        // No ids are attached, only the failure reason.
        LiveLogEvent.create().setEventType("stream_enter_room_failed").put("reason", msg).report();
    }

    public static void leaveRoomFailed(long roomId, String msg) {
        LiveLogEvent.create().setEventType("stream_leave_room_failed").setRoomId(roomId).put("reason", msg).report();

    }

    public static void authorMainShow(int position, int is_dynamic, int is_tag, long roomId, long showId, long authorId, long
            vid) {
        // vid is sent as the stream impression id; position goes out as given, not shifted by one
        // as PositionLog does.
        LiveLogEvent.create().setEventType("stream_author_main_show").setRoomId(roomId).put("position", position).put("is_dynamic", is_dynamic).put("is_tag", is_tag).setShowId(showId).setAuthorId(authorId).setStreamImpressionId(vid).report();
    }

    public static void paidListCompete(long roomId, long showId, long authorId) {
        LiveLogEvent.create().setEventType("stream_paid_list_compete").setRoomId(roomId).setShowId(showId).setAuthorId(authorId).report();
    }

    public static void showEndRecommend(long roomId, long showId, long authorId, int position) {
        LiveLogEvent.create().setEventType("stream_show_end_recommend").setRoomId(roomId).setShowId(showId).setAuthorId(authorId).put("position", position).report();

    }
}
