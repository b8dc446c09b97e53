package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Endpoints of the game's com.zalretor.android.jarvis.rank.RankApi: the leaderboard (players by
 * coins) and the caller's idiom notes, a page of 20, answered as is.
 */
final class GameRankApiHandler {
    static void register(BackendServer s) {
        s.fields("api/voice_warrior/top_user", (server, f) -> {
            JsonArray top = new JsonArray();
            for (JsonObject p : GameAccountApiHandler.byCoins(server)) {
                top.add(GameAccountApiHandler.playerInfo(server, p));
            }
            JsonObject rank = new JsonObject();
            rank.add("topN", top);
            return rank;
        });
        s.fields("api/voice_warrior/user_idioms", (server, f) -> {
            String uid = GameLoginApiHandler.caller(server, f).get("uid").getAsString();
            JsonObject all = GameLoginApiHandler.game(server).getAsJsonObject("idioms");
            JsonArray mine = all.has(uid) ? all.getAsJsonArray(uid) : new JsonArray();
            int from = Integer.parseInt(f.getOrDefault("page_index", "0")) * 20;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(from + 20, mine.size()); i++) page.add(mine.get(i));
            JsonObject note = new JsonObject();
            note.addProperty("has_more", from + 20 < mine.size() ? 1 : 0);
            note.add("idioms", page);
            return note;
        });
    }
}
