package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Endpoints of com.zalretor.live.network.api.RoomApi over data/live.json: room info, join and
 * leave (the room's audience count follows), a room's viewers with its count and popularity (by room
 * id, or by its anchor), audiences and their cards, follows (kept), ban and kick,
 * the broadcast's prestart, start (a room for "me") and stop,
 * the contribution rank (the audiences by score), the viewer's level, text and voice danmu (kept in
 * "danmu" of the room and sent over MQTT as "live_pd" messages), the room result and user actions.
 */
final class RoomApiHandler {
    static void register(BackendServer s) {
        s.api("api/live/room/info/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            return LiveActivityApiHandler.wrap("room", room(server, req.has("show_id") ? req.get("show_id").getAsLong() : 0));
        });
        s.api("api/live/room/join/", (server, path, body) -> enterOrLeave(server, body, 1));
        s.api("api/live/room/leave/", (server, path, body) -> enterOrLeave(server, body, -1));
        s.api("api/live/room/top_audience/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            return audiences(server, room(server, req.get("room_id").getAsLong()), req, "offset", "limit");
        });
        s.api("api/live/room/audience/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            return audiences(server, anchorsRoom(server, req.get("anchor_id").getAsLong()), req, "page", "page_size");
        });
        s.api("api/live/room/audience/info/", (server, path, body) -> audience(server, FeedApiHandler.parse(body).get("user_id").getAsLong()));
        s.api("api/live/user/follow/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            long id = req.get("follow_id").getAsLong();
            int follow = req.get("is_follow").getAsInt();
            for (JsonElement r : LiveActivityApiHandler.live(server).getAsJsonArray("rooms")) {
                JsonObject anchor = r.getAsJsonObject().getAsJsonObject("anchor");
                if (anchor.get("uid").getAsLong() == id) {
                    anchor.addProperty("is_follow", follow);
                }
            }
            for (JsonElement a : LiveActivityApiHandler.live(server).getAsJsonArray("audiences")) {
                if (a.getAsJsonObject().get("audience_id").getAsLong() == id) {
                    a.getAsJsonObject().addProperty("is_follow", follow);
                }
            }
            return new JsonObject();
        });
        s.api("api/live/room/ban_speak/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            // ban_state 1 bans, 2 lifts the ban.
            audience(server, req.get("user_id").getAsLong()).addProperty("is_ban_speak", req.get("ban_state").getAsInt() == 1 ? 1 : 0);
            return new JsonObject();
        });
        s.api("api/live/room/kick/", (server, path, body) -> {
            long uid = FeedApiHandler.parse(body).get("user_id").getAsLong();

            JsonArray all = LiveActivityApiHandler.live(server).getAsJsonArray("audiences");
            all.remove(audience(server, uid));
            for (JsonElement r : LiveActivityApiHandler.live(server).getAsJsonArray("rooms")) {
                r.getAsJsonObject().getAsJsonArray("audience_ids").remove(new JsonPrimitive(uid));
            }
            return new JsonObject();
        });
        s.api("api/live/report/categories/", (server, path, body) -> server.store.get("report_categories"));
        s.api("api/live/room/rank/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            int size = req.has("page_size") ? req.get("page_size").getAsInt() : 10;
            int from = (req.has("page") ? req.get("page").getAsInt() : 0) * size;
            JsonArray ranks = new JsonArray();
            JsonArray all = LiveActivityApiHandler.live(server).getAsJsonArray("audiences");
            for (int i = from; i < all.size() && ranks.size() < size; i++) {
                JsonObject a = all.get(i).getAsJsonObject();
                if (a.get("score").getAsLong() == 0) {
                    continue;
                }
                JsonObject user = new JsonObject();
                user.add("uid", a.get("audience_id"));
                user.add("nick_name", a.get("nick_name"));
                user.add("user_icon", a.get("user_icon"));
                JsonObject rank = new JsonObject();
                rank.add("contribute", a.get("score"));
                rank.add("is_follow", a.get("is_follow"));
                rank.add("is_ban_speak", a.get("is_ban_speak"));
                rank.add("level", a.get("level"));
                rank.add("user", user);
                ranks.add(rank);
            }
            return LiveActivityApiHandler.wrap("rank_data", ranks);
        });
        s.api("api/live/room/score/", (server, path, body) -> {
            long contribute = 0;
            for (JsonElement a : LiveActivityApiHandler.live(server).getAsJsonArray("audiences")) {
                contribute += a.getAsJsonObject().get("score").getAsLong();
            }
            JsonObject score = new JsonObject();
            score.addProperty("text", "贡献榜");
            score.addProperty("contribute", contribute);
            return score;
        });
        s.api("api/live/user/level/", (server, path, body) -> LiveActivityApiHandler.wrap("level", me(server).get("level")));
        s.api("api/live/danmu/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            if (!req.has("text") || req.get("text").getAsString().trim().isEmpty()) {
                throw new BackendServer.ApiError("A0002", "输入内容不能为空");
            }
            danmu(server, req);
            return LiveActivityApiHandler.wrap("level", me(server).get("level"));
        });
        s.api("api/live/danmu/voice/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            danmu(server, req);
            JsonObject voice = new JsonObject();
            voice.add("url", req.get("uri"));
            voice.add("duration", req.get("duration"));
            voice.add("md5", req.get("md5"));
            return LiveActivityApiHandler.wrap("voice", voice);
        });
        s.api("api/live/room/result/", (server, path, body) -> {
            JsonObject room = room(server, FeedApiHandler.parse(body).get("show_id").getAsLong());
            JsonObject anchor = room.getAsJsonObject("anchor");
            JsonObject result = new JsonObject();
            result.add("uid", anchor.get("uid"));
            result.add("nick_name", anchor.get("nick_name"));
            result.add("user_icon", anchor.get("user_icon"));
            result.add("is_follow", anchor.get("is_follow"));
            result.add("cover_image_url", room.get("cover_img"));
            result.add("popularity", room.get("popularity"));
            result.addProperty("duration", 3600);
            JsonArray shows = new JsonArray();
            for (JsonElement r : LiveActivityApiHandler.live(server).getAsJsonArray("rooms")) {
                if (r != room && shows.size() < 2) {
                    shows.add(r);
                }
            }
            result.add("shows", shows);
            return result;
        });
        s.api("api/live/user/action/", (server, path, body) -> new JsonObject());
        s.api("api/live/room/prestart/", (server, path, body) -> {
            JsonObject me = me(server);
            JsonObject reply = new JsonObject();
            reply.add("is_anchor", me.get("is_anchor"));
            reply.addProperty("push_stream_url", "rtmp://" + server.host() + "/live/anchor" + me.get("uid").getAsLong());
            reply.addProperty("name", "我的直播间");
            reply.addProperty("location", "北京");
            reply.addProperty("be_anchor_tip", server.url() + "anchor/apply");
            return reply;
        });
        s.api("api/live/room/start/", (server, path, body) -> {
            JsonObject me = me(server);
            JsonObject room = new JsonObject();
            room.addProperty("room_id", 2000 + me.get("uid").getAsLong() % 1000);
            room.addProperty("show_id", 6000 + me.get("uid").getAsLong() % 1000);
            room.addProperty("room_state", 1);
            room.addProperty("audience_count", 0);
            room.add("audience_ids", new JsonArray());
            room.addProperty("popularity", 0);
            room.addProperty("pull_stream_url", FeedApiHandler.parse(body).get("push_stream_url").getAsString());
            JsonObject anchor = new JsonObject();
            anchor.add("uid", me.get("uid"));
            anchor.add("nick_name", me.get("nickname"));
            anchor.addProperty("is_follow", 0);
            room.add("anchor", anchor);
            LiveActivityApiHandler.live(server).getAsJsonArray("rooms").add(room);
            JsonObject reply = new JsonObject();
            reply.add("room", room);
            reply.add("show_id", room.get("show_id"));
            return reply;
        });
        s.api("api/live/room/stop/", (server, path, body) -> {
            JsonObject room = room(server, FeedApiHandler.parse(body).get("show_id").getAsLong());
            LiveActivityApiHandler.live(server).getAsJsonArray("rooms").remove(room);
            JsonObject profit = new JsonObject();
            profit.addProperty("diamond", 0);
            JsonObject reply = new JsonObject();
            reply.addProperty("live_duration", 60);
            reply.addProperty("gift_num", 0);
            reply.add("audience_num", room.get("audience_count"));
            reply.add("profit", profit);
            return reply;
        });

        s.api("api/live/audio/upload/", (server, path, body) -> {
            JsonObject file = new JsonObject();
            file.addProperty("uri", "live/audio/" + System.nanoTime());
            file.addProperty("url", server.url() + "live/audio/");
            file.addProperty("file_md5", Integer.toHexString(body.hashCode()));
            return file;
        });
    }

    /** A room by its show id or room id. */
    private static JsonObject room(BackendServer server, long id) throws BackendServer.ApiError {
        for (JsonElement r : LiveActivityApiHandler.live(server).getAsJsonArray("rooms")) {
            JsonObject room = r.getAsJsonObject();
            if (room.get("show_id").getAsLong() == id || room.get("room_id").getAsLong() == id) {
                return room;
            }
        }
        throw new BackendServer.ApiError("A0404", "房间不存在");
    }

    /** The room of that room id, or of the anchor of that uid (the room screens send the room id as anchor_id). */
    private static JsonObject anchorsRoom(BackendServer server, long id) throws BackendServer.ApiError {
        for (JsonElement r : LiveActivityApiHandler.live(server).getAsJsonArray("rooms")) {
            JsonObject room = r.getAsJsonObject();
            if (room.get("room_id").getAsLong() == id || room.getAsJsonObject("anchor").get("uid").getAsLong() == id) {
                return r.getAsJsonObject();
            }
        }
        throw new BackendServer.ApiError("A0404", "房间不存在");
    }

    private static JsonObject enterOrLeave(BackendServer server, String body, int step) throws BackendServer.ApiError {
        JsonObject room = room(server, FeedApiHandler.parse(body).get("room_id").getAsLong());
        room.addProperty("audience_count", Math.max(0, room.get("audience_count").getAsLong() + step));
        JsonObject reply = new JsonObject();
        reply.add("room_state", room.get("room_state"));
        return reply;
    }

    /** A page of the room's viewers ("audience_ids"), with the room's own count and popularity. */
    private static JsonObject audiences(BackendServer server, JsonObject room, JsonObject req, String pageKey, String sizeKey)
            throws BackendServer.ApiError {
        int size = req.has(sizeKey) ? req.get(sizeKey).getAsInt() : 20;
        int page = req.has(pageKey) ? req.get(pageKey).getAsInt() : 0;
        int from = "offset".equals(pageKey) ? page : page * size;
        JsonArray ids = room.getAsJsonArray("audience_ids");
        JsonArray list = new JsonArray();
        for (int i = from; i < ids.size() && list.size() < size; i++) {
            list.add(audience(server, ids.get(i).getAsLong()));
        }
        JsonObject reply = new JsonObject();
        reply.add("audience_count", room.get("audience_count"));
        reply.add("popularity", room.get("popularity"));
        reply.add("audiences", list);
        return reply;
    }

    private static JsonObject audience(BackendServer server, long uid) throws BackendServer.ApiError {
        for (JsonElement a : LiveActivityApiHandler.live(server).getAsJsonArray("audiences")) {
            if (a.getAsJsonObject().get("audience_id").getAsLong() == uid) {
                return a.getAsJsonObject();
            }
        }
        throw new BackendServer.ApiError("A0404", "用户不存在");
    }

    /**
     * The signed-in user as the live screens read them: uid and nickname from their one user record, the
     * live level and anchor flag from live.json's "me".
     */
    private static JsonObject me(BackendServer server) throws BackendServer.ApiError {
        JsonObject user = UserApiHandler.user(server, UserApiHandler.me(server));
        JsonObject me = LiveActivityApiHandler.live(server).getAsJsonObject("me").deepCopy();
        me.add("uid", user.get("uid"));
        me.add("nickname", user.get("nick_name"));
        return me;
    }

    private static void danmu(BackendServer server, JsonObject req) throws BackendServer.ApiError {
        JsonObject room = room(server, req.get("room_id").getAsLong());
        if (!room.has("danmu")) {
            room.add("danmu", new JsonArray());
        }
        room.getAsJsonArray("danmu").add(req);
        broadcast(server, room, req);
    }

    /**
     * Sends the danmu as a "live_pd" message to the devices that asked for their MQTT topic: a voice danmu to each, a
     * text one to those of the other users.
     */
    private static void broadcast(BackendServer server, JsonObject room, JsonObject req) throws BackendServer.ApiError {
        JsonObject me = me(server);
        JsonObject user = new JsonObject();
        user.add("uid", me.get("uid"));
        user.add("nickname", me.get("nickname"));
        user.add("level", me.get("level"));
        JsonObject plain = new JsonObject();
        // the room screens take a message's sid for the show id
        plain.add("sid", room.get("show_id"));
        plain.addProperty("type", req.has("uri") ? "live_voice_danmu" : "live_danmu");
        plain.add("text", req.get("text"));
        plain.addProperty("msgId", "d" + System.nanoTime());
        plain.add("user", user);
        if (req.has("uri")) {
            JsonObject voice = new JsonObject();
            voice.add("url", req.get("uri"));
            voice.add("duration", req.get("duration"));
            voice.add("md5", req.get("md5"));
            plain.add("voice", voice);
            // a voice danmu's text is its quality: "high" is paid for, shown as a voice gift
            plain.addProperty("display_type", "high".equals(req.get("text").getAsString()) ? 2 : 1);
            plain.add("display_type_v2", req.get("text"));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("uid", me.get("uid").getAsString());
        JsonObject msg = new JsonObject();
        msg.addProperty("tag", "live_pd");
        msg.add("data_type", plain.get("type"));
        msg.add("msg_id", plain.get("msgId"));
        msg.addProperty("ts", System.currentTimeMillis() / 1000);
        msg.add("meta", meta);
        msg.add("plain_data", plain);
        try {
            MqttClient mqtt = new MqttClient("tcp://127.0.0.1:" + server.mqttPort(), "live-" + System.nanoTime(), new MemoryPersistence());
            mqtt.connect();
            for (Map.Entry<String, JsonElement> device : MQTTReqHandler.owners(server).entrySet()) {
                // the sender's own devices show a text danmu at once; a voice one they know as their own by its uid
                if (!req.has("uri") && device.getValue().getAsLong() == me.get("uid").getAsLong()) {
                    continue;
                }
                mqtt.publish("uh/" + device.getKey(), new MqttMessage(msg.toString().getBytes(StandardCharsets.UTF_8)));
            }
            mqtt.disconnect();
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }
}
