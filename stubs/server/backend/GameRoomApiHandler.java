package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


/**
 * Endpoints of the game's com.zalretor.android.lib.jarvis.api.RoomApi, answered as is: match (a new
 * room of the caller and the two seeded players after them, with the embedded MQTT broker's address
 * and the room's channels), cancel a match (only the room's own player, only before it starts),
 * the room's quick messages, and a recorded answer (kept; its file path answered).
 */
final class GameRoomApiHandler {
    static void register(BackendServer s) {
        s.fields("api/voice_warrior/match", (server, f) -> {
            JsonObject me = GameLoginApiHandler.caller(server, f);
            JsonObject game = GameLoginApiHandler.game(server);
            int roomId = game.has("next_room") ? game.get("next_room").getAsInt() : 601;
            game.addProperty("next_room", roomId + 1);
            JsonArray users = new JsonArray();
            users.add(user(me));
            JsonArray players = game.getAsJsonArray("players");
            for (JsonElement e : players) {
                if (users.size() < 3 && e.getAsJsonObject() != me) users.add(user(e.getAsJsonObject()));
            }
            JsonObject room = new JsonObject();
            room.addProperty("room_id", roomId);
            room.addProperty("room_duration", 300);
            room.addProperty("total_round", 3);
            room.addProperty("uid", me.get("uid").getAsLong());
            room.addProperty("mqtt_addr", "tcp://127.0.0.1:" + server.mqttPort());
            room.addProperty("pub_chan", "room/" + roomId + "/up");
            room.addProperty("sub_chan", "room/" + roomId + "/down");
            room.addProperty("bt", "player" + me.get("uid").getAsLong());
            room.addProperty("tb", "");
            room.add("users", users);
            openRooms(server).add(String.valueOf(roomId), room);
            return room;
        });
        s.fields("api/voice_warrior/cancel_match", (server, f) -> {
            JsonObject room = openRooms(server).getAsJsonObject(f.getOrDefault("room_id", ""));
            if (room == null || !room.get("uid").getAsString().equals(f.get("uid"))) {
                throw new BackendServer.ApiError("A2001", "房间不存在");
            }
            openRooms(server).remove(f.get("room_id"));
            return room;
        });
        s.fields("api/voice_warrior/default_msg", (server, f) -> {
            JsonObject rsp = new JsonObject();
            rsp.add("default_msg", GameLoginApiHandler.game(server).get("default_msg"));
            return rsp;
        });
        s.fields("api/voice_warrior/room_answer", (server, f) -> {
            JsonObject room = openRooms(server).getAsJsonObject(f.getOrDefault("room_id", ""));
            if (room == null || !f.containsKey("multipart_bytes")) {
                throw new BackendServer.ApiError("A2002", "无效的回答");
            }
            String fpath = "answers/" + f.get("room_id") + "/" + f.get("round") + "_" + room.get("uid").getAsLong() + ".pcm";
            JsonObject rsp = new JsonObject();
            rsp.addProperty("room_id", f.get("room_id"));
            rsp.addProperty("fpath", fpath);
            rsp.addProperty("uid", room.get("uid").getAsLong());
            return rsp;
        });
    }

    private static JsonObject user(JsonObject p) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", p.get("uid").getAsLong());
        u.addProperty("screen_name", p.get("screen_name").getAsString());
        u.addProperty("avatar", p.get("avatar").getAsString());
        u.addProperty("total_coin", p.get("total_coin").getAsInt());
        return u;
    }

    static JsonObject openRooms(BackendServer server) {
        JsonObject game = GameLoginApiHandler.game(server);
        if (!game.has("open_rooms")) game.add("open_rooms", new JsonObject());
        return game.getAsJsonObject("open_rooms");
    }
}
