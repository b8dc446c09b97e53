package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Endpoints of com.lorvidor.lazymelon.pip.api.ApiService that the start calls: whether the
 * device plays H.265 (status 1 when it reports a HEVC decoder) and the anti-fraud blackbox report (kept
 * in "blackboxes"; one without a device id is refused).
 */
final class ApiServiceStartHandler {
    static void register(BackendServer s) {
        s.api("api/device/get_h265_info/", (server, path, body) -> {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            JsonObject rsp = new JsonObject();
            rsp.addProperty("status", req.has("HevcInfo") && req.getAsJsonArray("HevcInfo").size() > 0 ? 1 : 0);
            return rsp;
        });
        s.api("api/device/report_blockbox/", (server, path, body) -> {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            if (!req.has("udid") || req.get("udid").getAsString().isEmpty()) {
                throw new BackendServer.ApiError("P0001", "no device");
            }
            ((JsonArray) server.store.computeIfAbsent("blackboxes", k -> new JsonArray())).add(req);
            return new JsonObject();
        });
    }
}
