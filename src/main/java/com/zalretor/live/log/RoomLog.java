/*
 * Static helpers that report room-level live events such as enter, quit, clicks on avatars, names
 * and name cards, and generic events keyed by a caller-supplied type and source. Each builds one
 * LiveLogEvent in a chain and reports it at once; several put extra fields by string key next to
 * the typed setters.
 */
package com.zalretor.live.log;

import com.zalretor.live.log.base.LiveLogEvent;
import com.zalretor.live.log.base.LogKey;

public class RoomLog {



	/**
	 * Duration is passed through as a double under the duration key, in whatever unit the caller
	 * measured.
	 */
	public static void roomQuit(String source, long showId, long roomId, long authorId, double duration) {
        LiveLogEvent.create().setEventType("stream_room_quit").setSource(source)
                .setAuthorId(authorId)
                .put("duration", duration)
                .setShowId(showId)
                .setRoomId(roomId)
                .report();
    }

    public static void roomEnter(String source, long authorId, long showId, long roomId, String pushId) {
        LiveLogEvent.create().setEventType("stream_room_enter").setAuthorId(authorId).setSource(source).setShowId(showId).put("push_id", pushId)
                .setRoomId(roomId).report();
    }

    /**
     * Same event type as roomEnter, with the impression id, position and the two flags added as
     * plain keys rather than through setStreamImpressionId.
     */
    public static void roomEnterDetailed(String source, long authorId, long showId, long roomId, String pushId, long impressionId, int position,int is_dynamic, int is_tag) {

        LiveLogEvent.create().setEventType("stream_room_enter").setAuthorId(authorId).setSource(source).setShowId(showId).put("push_id", pushId)
                .put("stream_impression_id", impressionId)
                .put("position", position)
                .put("is_dynamic", is_dynamic)
                .put("is_tag", is_tag)
                .setRoomId(roomId).report();


    }

    public static void avatarClick(long authorId, long showId, long roomId) {
        // The source is fixed to the streamer value of the avatar-click source key.
        LiveLogEvent.create().setEventType("stream_avatar_clk").setSource(LogKey.STREAM_AVATAR_CLK_SOURCE.streamer.toString())
                .setRoomId(roomId).setShowId(showId).setAuthorId(authorId).report();
    }

    public static void nameClick(long uid, long showId, long roomId) {
        // No author id is set; the clicked user goes out as to_uid, with the audience source.
        LiveLogEvent.create().setEventType("stream_name_clk").setSource(LogKey.STREAM_NAME_CLK_SOURCE.audience.toString())
                .setRoomId(roomId).setShowId(showId)
                .put("to_uid", uid)
                .report();
    }
    public static void namecardClick(String source, String style, long uid, long showId, long roomId) {
        LiveLogEvent event = LiveLogEvent.create().setEventType("stream_namecard_clk").setSource(source)
                .setRoomId(roomId).setShowId(showId)
                .put("style", style);
        // The audience style sends uid as to_uid, and any other style treats uid as the author id.
        // style must not be null, since equals is called on it.
        if (style.equals("audience")) {
            event.put("to_uid", uid);
        } else {
            event.setAuthorId(uid);
        }
        event.report();
    }

    public static void authorReport(long authorId, long showId, long roomId) {
        LiveLogEvent.create().setEventType("stream_author_report").setRoomId(roomId).setAuthorId(authorId).setShowId(showId).report();
    }

    public static void eventWithOptionalUid(String event, String source, long authorId) {
        LiveLogEvent ev = LiveLogEvent.create().setEventType(event).setSource(source);
        // A zero authorId counts as absent, so no to_uid is sent.
        if (authorId != 0) {
            ev.put("to_uid", authorId);
        }
        ev.report();
    }

    public static void eventWithAuthor(String event, String source, long roomId, long showId, long authorId) {
        LiveLogEvent ev = LiveLogEvent.create().setEventType(event).setSource(source);
        // A zero authorId leaves out both to_uid and author_id. The room and show ids are still set.
        if (authorId != 0) {
            ev.put("to_uid", authorId);
            ev.put("author_id", authorId);
        }
        ev.setRoomId(roomId);
        ev.setShowId(showId);
        ev.report();
    }

    public static void eventWithAuthorId(String event, String source, long roomId, long showId, long authorId) {
        LiveLogEvent ev = LiveLogEvent.create().setEventType(event).setRoomId(roomId).setShowId(showId);
        // author_id is put as a plain key even when it is zero, unlike eventWithAuthor.
        ev.put("author_id", authorId);
        ev.setSource(source).report();
    }

    public static void eventWithAuthorAndUid(String event, String source, long uid, long showId, long authorId) {
        // authorId goes out as the room id and uid as the author id.
        LiveLogEvent.create().setEventType(event).setSource(source).setRoomId(authorId).setAuthorId(uid).setShowId(showId).report();
    }

    public static void eventWithExtra(String event, String source, long authorId, long showId, long uid, String key, Object value) {
        // uid goes out as the room id; key and value add one extra field of any type.
        LiveLogEvent.create().setEventType(event).setSource(source).setRoomId(uid).setAuthorId(authorId).put(key, value).setShowId(showId).report();
    }

    public static void mainPageDuration(double duration, String source) {
        // Carries only the source and duration, with no room, show or author ids.
        LiveLogEvent.create().setEventType("stream_main_page").setSource(source).put("duration", duration).report();
    }




}
