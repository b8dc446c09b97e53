package backend;

import com.google.gson.JsonObject;

/**
 * The endpoint of com.lorvidor.lazymelon.pip.api.ChatRoomApi that the red packet award calls:
 * a new user receives the red packet once, with "new_user_flowers" flowers
 * (growth.json); anyone else is told they are an old user.
 */
final class ChatRoomApiGrowthHandler {
    static void register(BackendServer s) {
        s.api("api/growth_invite/v2/new_user/receive_red_packet/", (server, path, body) -> {
            JsonObject user = GrowthApiHandler.user(server);
            boolean isNew = "new".equals(user.get("red_packet").getAsString());
            if (isNew) {
                int flowers = server.store.get("growth").getAsJsonObject().get("new_user_flowers").getAsInt();
                user.addProperty("red_packet", "received");
                user.addProperty("week_flower_count", user.get("week_flower_count").getAsInt() + flowers);
            }
            JsonObject result = new JsonObject();
            result.addProperty("is_receive_success", isNew);
            result.addProperty("is_old_user", !isNew);
            result.addProperty("flower_num", user.get("week_flower_count").getAsInt());
            return result;
        });
    }
}
