package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The endpoint of the game's com.zalretor.android.jarvis.account.domain.usecase.AccountApi: a
 * player's game stats (user, user_stat with the share of players behind in coins, coin), answered as is.
 */
final class GameAccountApiHandler {
    static void register(BackendServer s) {
        s.fields("api/voice_warrior/user_game_stat", (server, f) -> {
            JsonObject p = GameLoginApiHandler.player(server, Long.parseLong(f.getOrDefault("uid", "0")));
            if (p == null) {
                throw new BackendServer.ApiError("A1004", "用户不存在");
            }
            return playerInfo(server, p);
        });
    }

    /** A PlayerInfo: the player as UserBean, their stats with the share of players behind in total coins, their coins. */
    static JsonObject playerInfo(BackendServer server, JsonObject p) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", p.get("uid").getAsLong());
        user.addProperty("screen_name", p.get("screen_name").getAsString());
        user.addProperty("city_name", p.get("city_name").getAsString());
        user.addProperty("avatar", p.get("avatar").getAsString());
        user.addProperty("total_coin", p.get("total_coin").getAsInt());
        JsonObject stat = new JsonObject();
        int answers = p.get("answer_cnt").getAsInt();
        int right = p.get("right_cnt").getAsInt();
        stat.addProperty("answer_cnt", answers);
        stat.addProperty("right_cnt", right);
        stat.addProperty("accuracy", answers == 0 ? 0 : (double) right / answers);
        List<JsonObject> players = byCoins(server);
        int behind = 0;
        for (JsonObject other : players) {
            if (other.get("total_coin").getAsInt() < p.get("total_coin").getAsInt()) behind++;
        }
        // The share of players behind in coins, in percent, as 超过{rank}%的玩家 reads it.
        stat.addProperty("rank", behind * 100 / players.size());
        JsonObject info = new JsonObject();
        info.add("user", user);
        info.add("user_stat", stat);
        info.addProperty("coin", p.get("total_coin").getAsInt());
        return info;
    }

    /** The players, most coins first. */
    static List<JsonObject> byCoins(BackendServer server) {
        List<JsonObject> players = new ArrayList<>();
        JsonArray all = GameLoginApiHandler.game(server).getAsJsonArray("players");
        for (JsonElement e : all) players.add(e.getAsJsonObject());
        players.sort((a, b) -> b.get("total_coin").getAsInt() - a.get("total_coin").getAsInt());
        return players;
    }
}
