package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The endpoint of com.zalretor.mqtt.service.section.MQTTReq (issue 13): gives a device the embedded
 * broker's address, a client id and its topic "uh/<udid>"; no token, no channel.
 */
final class MQTTReqHandler {
    static void register(BackendServer s) {
        s.api("api/mqtt/auth", (server, path, body) -> {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            if (!req.has("token") || req.get("token").getAsString().isEmpty()) {
                throw new BackendServer.ApiError("A0401", "no token");
            }
            String udid = req.get("udid").getAsString();
            JsonObject auth = new JsonObject();
            auth.addProperty("addr", "tcp://127.0.0.1:" + server.mqttPort());
            auth.addProperty("cid", "uh-" + udid);
            auth.addProperty("topic", "uh/" + udid);
            auth.addProperty("sendTopic", "uh/up");
            return auth;
        });
    }
}
