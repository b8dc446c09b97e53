package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Endpoints of com.lorvidor.lazymelon.pip.api.ApiService that the settings and report screens call:
 * adding a report (kept in the "reports" list) and logging out. The push switch and the
 * latest version are ApiServiceHandler's.
 */
final class ApiServiceSettingsHandler {
    static void register(BackendServer s) {
        s.api("api/feedback/add/report/", (server, path, body) -> {
            JsonObject req = body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            if (!req.has("categories") || req.get("categories").getAsString().isEmpty()) {
                throw new BackendServer.ApiError("P0001", "no category");
            }
            ((JsonArray) server.store.computeIfAbsent("reports", k -> new JsonArray())).add(req);
            return new JsonObject();
        });
        s.api("api/user/logout/", (server, path, body) -> {
            server.store.remove("session");
            return new JsonObject();
        });
    }
}
