package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Endpoints of com.lorvidor.dfn.sdk.c.ReportApi, the ad server's display and click reports: each report's
 * ad request id is kept in "ad_displays" or "ad_clicks"; a report without one is refused.
 */
final class ReportApiHandler {
    static void register(BackendServer s) {
        s.api("effect/display/", (server, path, body) -> record(server, "ad_displays", body));
        s.api("effect/click/", (server, path, body) -> record(server, "ad_clicks", body));
    }

    private static Object record(BackendServer server, String key, String body) throws BackendServer.ApiError {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        if (!req.has("req_id") || req.get("req_id").getAsString().isEmpty()) {
            throw new BackendServer.ApiError("P0001", "req_id missing");
        }
        JsonArray list = (JsonArray) server.store.computeIfAbsent(key, k -> new JsonArray());
        list.add(req.get("req_id").getAsString());
        return new JsonObject();
    }
}
