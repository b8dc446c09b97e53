package backend;

import com.google.gson.JsonObject;

/**
 * Endpoints of com.lorvidor.lazymelon.user.growth.api.GrowthApi: each logged-in user
 * (the session's phone) signs in once a day for "sign_amount" flowers (growth.json); the flowers
 * of the week are the activity state.
 */
final class GrowthApiHandler {
    static void register(BackendServer s) {
        s.api("api/growth_invite/v2/activity/state/", (server, path, body) -> {
            JsonObject state = new JsonObject();
            state.addProperty("state", user(server).get("week_flower_count").getAsInt());
            return state;
        });
        s.api("api/growth_invite/v2/all/state/", (server, path, body) -> {
            JsonObject state = new JsonObject();
            state.addProperty("sign_state", user(server).get("signed").getAsBoolean() ? 1 : 0);
            return state;
        });
        s.api("api/growth_invite/v2/sign/trigger/", (server, path, body) -> {
            JsonObject user = user(server);
            if (user.get("signed").getAsBoolean()) {
                throw new BackendServer.ApiError("G0001", "今天已签到");
            }
            int amount = server.store.get("growth").getAsJsonObject().get("sign_amount").getAsInt();
            user.addProperty("signed", true);
            user.addProperty("week_flower_count", user.get("week_flower_count").getAsInt() + amount);
            JsonObject result = new JsonObject();
            result.addProperty("code", 0);
            result.addProperty("sign_key_point", 1);
            result.addProperty("sign_amount", amount);
            result.addProperty("week_flower_count", user.get("week_flower_count").getAsInt());
            return result;
        });
    }

    /** The growth record of the session's user; none without a login. */
    static JsonObject user(BackendServer server) throws BackendServer.ApiError {
        JsonObject session = (JsonObject) server.store.get("session");
        if (session == null || !session.has("phone")) {
            throw new BackendServer.ApiError("U0001", "请先登录");
        }
        JsonObject table = (JsonObject) server.store.computeIfAbsent("growth_users", k -> new JsonObject());
        String phone = session.get("phone").getAsString();
        if (!table.has(phone)) {
            JsonObject user = new JsonObject();
            user.addProperty("signed", false);
            user.addProperty("week_flower_count", 0);
            user.addProperty("red_packet", "new");
            table.add(phone, user);
        }
        return table.getAsJsonObject(phone);
    }
}
