package backend;

import com.google.gson.JsonObject;

/**
 * The endpoint of the game's com.zalretor.android.jarvis.setting.domain.usecase.LogoutApi: ends the
 * player's session (their token and the device's last login), in the game's envelope.
 */
final class GameLogoutApiHandler {
    static void register(BackendServer s) {
        s.fields("account/auth/logout/", (server, f) -> {
            JsonObject game = GameLoginApiHandler.game(server);
            if (!game.has("current_uid") || !game.get("current_uid").getAsString().equals(f.get("uid"))) {
                return GameLoginApiHandler.envelope("A1005", "未登录", null);
            }
            game.remove("current_uid");
            if (f.containsKey("token")) game.getAsJsonObject("tokens").remove(f.get("token"));
            return GameLoginApiHandler.envelope("A0000", "ok", new JsonObject());
        });
    }
}
