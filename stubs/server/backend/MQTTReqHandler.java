package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The endpoints of com.zalretor.mqtt.service.section.MQTTReq and of its second version,
 * com.zalretor.mqtt2.service.section.MQTTReq ("/mqtt/auth"): each gives a device the
 * embedded broker's address, a client id and its topic ("uh/<udid>", and "uh2/<udid>" for the second
 * version, whose client connects beside the first), for a device that names its udid (its token is not
 * checked); no udid, no channel. A device is kept with the user signed in when it asked; a second-version device is
 * kept with the user signed in when it asked, and push() sends a message to the devices of users.
 */
final class MQTTReqHandler {
    static void register(BackendServer s) {
        s.api("api/mqtt/auth", (server, path, body) -> {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            if (!req.has("udid") || req.get("udid").getAsString().isEmpty()) {
                throw new BackendServer.ApiError("A0401", "no udid");
            }
            String udid = req.get("udid").getAsString();
            owners(server).addProperty(udid, UserApiHandler.me(server));
            JsonObject auth = new JsonObject();
            auth.addProperty("addr", "tcp://127.0.0.1:" + server.mqttPort());
            auth.addProperty("cid", "uh-" + udid);
            auth.addProperty("topic", "uh/" + udid);
            auth.addProperty("sendTopic", "uh/up");
            return auth;
        });
        s.api("mqtt/auth", (server, path, body) -> {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            if (!req.has("udid") || req.get("udid").getAsString().isEmpty()) {
                throw new BackendServer.ApiError("A0401", "no udid");
            }
            String udid = req.get("udid").getAsString();
            String uid;
            try {
                uid = ChatRoomApiPrivateChatHandler.uid(server);
            } catch (BackendServer.ApiError notSignedIn) {
                uid = "";
            }
            devices(server).addProperty(udid, uid);
            JsonObject auth = new JsonObject();
            auth.addProperty("addr", "tcp://127.0.0.1:" + server.mqttPort());
            auth.addProperty("cid", "uh2-" + udid);
            auth.addProperty("topic", "uh2/" + udid);
            auth.addProperty("sendTopic", "uh2/up");
            return auth;
        });
    }

    /** The first version's devices, each with the uid of the user signed in when it asked (0: none). */
    static JsonObject owners(BackendServer server) {
        return (JsonObject) server.store.computeIfAbsent("mqtt_devices", k -> new JsonObject());
    }

    private static JsonObject devices(BackendServer server) {
        return (JsonObject) server.store.computeIfAbsent("mqtt2_devices", k -> new JsonObject());
    }

    /** Publishes one second-version message (tag, data type, plain data) to the devices of these users. */
    static void push(BackendServer server, Collection<String> uids, String tag, String dataType, JsonElement plain) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msg_id", tag + "-" + System.nanoTime());
        msg.addProperty("ts", System.currentTimeMillis());
        msg.addProperty("tag", tag);
        msg.addProperty("data_type", dataType);
        msg.add("meta", new JsonObject());
        msg.add("plain_data", plain);
        try {
            MqttClient mqtt = new MqttClient("tcp://127.0.0.1:" + server.mqttPort(), "server-" + System.nanoTime(), new MemoryPersistence());
            mqtt.connect();
            for (String udid : devices(server).keySet()) {
                if (uids.contains(devices(server).get(udid).getAsString())) {
                    mqtt.publish("uh2/" + udid, new MqttMessage(msg.toString().getBytes(StandardCharsets.UTF_8)));
                }
            }
            mqtt.disconnect();
            mqtt.close();
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }
}
