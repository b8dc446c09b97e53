package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The flower mall's login-free page of ApiService, for a signed-in user (refused without a token;
 * one the stand-in did not issue is a token error).
 */
final class ApiServiceMallHandler {
    static void register(BackendServer s) {
        s.api("api/mall/login_free_url/", (server, path, body) -> {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            if (!req.has("token") || req.get("token").getAsString().isEmpty()) {
                throw new BackendServer.ApiError("U0001", "请先登录");
            }
            TokenApiHandler.device(server, req.get("token").getAsString());
            JsonObject record = new JsonObject();
            record.addProperty("login_free_url", server.url() + "h5/mall.html?token=" + req.get("token").getAsString());
            JsonObject rsp = new JsonObject();
            rsp.add("record", record);
            return rsp;
        });
    }
}
