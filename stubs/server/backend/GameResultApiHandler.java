package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The endpoint of the game's com.zalretor.android.jarvis.game.domain.usecase.GameResultApi: a
 * room's result, its players (as PlayerInfo, room coins and the room's answers) in the order played.
 */
final class GameResultApiHandler {
    static void register(BackendServer s) {
        s.fields("api/voice_warrior/room_result", (server, f) -> {
            JsonObject rooms = GameLoginApiHandler.game(server).getAsJsonObject("rooms");
            String roomId = f.getOrDefault("room_id", "");
            if (!rooms.has(roomId)) {
                throw new BackendServer.ApiError("A2001", "房间不存在");
            }
            JsonArray result = new JsonArray();
            for (JsonElement e : rooms.getAsJsonArray(roomId)) {
                JsonObject r = e.getAsJsonObject();
                JsonObject info = GameAccountApiHandler.playerInfo(server, GameLoginApiHandler.player(server, r.get("uid").getAsLong()));
                info.getAsJsonObject("user").addProperty("room_coin", r.get("room_coin").getAsInt());
                JsonObject stat = info.getAsJsonObject("user_stat");
                int answers = r.get("answer_cnt").getAsInt();
                stat.addProperty("answer_cnt", answers);
                stat.addProperty("right_cnt", r.get("right_cnt").getAsInt());
                stat.addProperty("accuracy", answers == 0 ? 0 : r.get("right_cnt").getAsDouble() / answers);
                result.add(info);
            }
            return result;
        });
    }
}
