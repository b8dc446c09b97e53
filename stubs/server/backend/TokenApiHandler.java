package backend;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * The session token request of com.zalretor.android.jarvis.api.TokenApi, on the game
 * host: a new token for the device that names its udid, kept as that device's one token (an earlier
 * one is no longer known), answered in the game's envelope; no udid, no token.
 */
final class TokenApiHandler {
    static void register(BackendServer s) {
        s.fields("token/request/", (server, f) -> {
            String udid = f.getOrDefault("udid", "");
            if (udid.isEmpty()) {
                return GameLoginApiHandler.envelope("P0001", "udid missing", null);
            }
            JsonObject devices = (JsonObject) server.store.computeIfAbsent("devices", k -> new JsonObject());
            if (!devices.has(udid)) {
                devices.add(udid, new JsonObject());
            }
            JsonObject data = new JsonObject();
            data.addProperty("token", UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", ""));
            devices.getAsJsonObject(udid).add("token", data.get("token"));
            return GameLoginApiHandler.envelope("A0000", "ok", data);
        });
    }

    /**
     * The device a token was issued to. A token it did not issue (or no longer knows) is answered
     * T0001, on which Speedy drops it and sends the same request again: that second time, and after,
     * it is refused as not signed in.
     */
    static String device(BackendServer server, String token) throws BackendServer.ApiError {
        String udid = ApiServiceUgcHandler.udid(server, token);
        if (udid == null) {
            JsonObject refused = (JsonObject) server.store.computeIfAbsent("refused_tokens", k -> new JsonObject());
            if (refused.has(token)) {
                throw new BackendServer.ApiError("U0001", "请先登录");
            }
            refused.addProperty(token, true);
            throw new BackendServer.ApiError("T0001", "token error");
        }
        return udid;
    }
}
