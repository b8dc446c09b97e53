package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Endpoints of com.lorvidor.lazymelon.pip.api.ApiService that the hot patch and the device checks call: the hot patch
 * component list (the seeded "components" the app's version fits, newer than the versions it
 * says it holds) and the device report (kept in "device_reports").
 */
final class ApiServiceDeviceHandler {
    static void register(BackendServer s) {
        s.api("api/component/get_list/", (server, path, body) -> {
            JsonObject req = parse(body);
            if (!req.has("app_version")) {
                throw new BackendServer.ApiError("P0001", "no app version");
            }
            int appVersion = req.get("app_version").getAsInt();
            JsonObject held = new JsonObject();
            if (req.has("com_list")) {
                for (JsonElement c : req.getAsJsonArray("com_list")) {
                    held.add(c.getAsJsonObject().get("name").getAsString(), c.getAsJsonObject().get("version"));
                }
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : server.store.get("components").getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                String name = c.get("name").getAsString();
                if (appVersion >= c.get("app_version_min").getAsInt() && appVersion <= c.get("app_version_max").getAsInt()
                        && (!held.has(name) || held.get(name).getAsInt() < c.get("version").getAsInt())) {
                    list.add(c);
                }
            }
            JsonObject rsp = new JsonObject();
            rsp.add("com_list", list);
            return rsp;
        });
        s.api("api/device/upload_report/", (server, path, body) -> {
            JsonObject req = parse(body);
            if (!req.has("sdk_int")) {
                throw new BackendServer.ApiError("P0001", "no device");
            }
            ((JsonArray) server.store.computeIfAbsent("device_reports", k -> new JsonArray())).add(req);
            return new JsonObject();
        });
    }

    private static JsonObject parse(String body) {
        return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }
}
