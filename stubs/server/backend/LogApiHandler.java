package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Endpoint of com.lorvidor.lazymelon.pip.api.LogApi: the log upload (the raw body is stored).
 */
final class LogApiHandler {
    static void register(BackendServer s) {
        s.plain("log/", (server, path, body) -> {
            JsonArray logs = (JsonArray) server.store.computeIfAbsent("logs", k -> new JsonArray());
            logs.add(body);
            JsonObject rsp = new JsonObject();
            rsp.addProperty("code", "A0000");
            rsp.addProperty("msg", "ok");
            return rsp;
        });
    }
}
