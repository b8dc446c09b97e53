package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

/**
 * Endpoints of com.lorvidor.lazymelon.pip.api.ApiService: config, device add, device info (IMEI)
 * update, latest version.
 */
final class ApiServiceHandler {
    static void register(BackendServer s) {
        s.api("api/config/get/", (server, path, body) -> server.store.get("config"));
        s.api("api/device/add/", (server, path, body) -> {
            JsonObject req = parse(body);
            if (!req.has("udid")) {
                throw new BackendServer.ApiError("P0001", "udid missing");
            }
            JsonObject devices = device(server);
            devices.add(req.get("udid").getAsString(), req);
            JsonObject rsp = new JsonObject();
            rsp.addProperty("token", UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", ""));
            return rsp;
        });
        s.api("api/device/update_device_info/", (server, path, body) -> {
            JsonObject req = parse(body);
            JsonObject devices = device(server);
            String udid = req.has("udid") ? req.get("udid").getAsString() : "";
            if (!devices.has(udid)) {
                throw new BackendServer.ApiError("P0001", "unknown device");
            }
            devices.getAsJsonObject(udid).add("imei", req.get("imei"));
            return new JsonObject();
        });
        s.api("api/app_version/get_latest/", (server, path, body) -> server.store.get("latest"));
        ApiServiceCommentHandler.register(s);
    }

    private static JsonObject device(BackendServer server) {
        return (JsonObject) server.store.computeIfAbsent("devices", k -> new JsonObject());
    }

    private static JsonObject parse(String body) {
        return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }
}
