package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Endpoints of com.lorvidor.lazymelon.pip.api.ChatRoomApi that the web part calls: the offline H5 packs
 * (data/h5_resources.json, each pack's zip url given scheme-less on this server, as the app expects) and the
 * image server's upload key (a new one each time).
 */
final class ChatRoomApiHandler {
    static void register(BackendServer s) {
        s.api("api/config/h5_resources/", (server, path, body) -> {
            JsonArray packs = new JsonArray();
            for (JsonElement e : server.store.get("h5_resources").getAsJsonArray()) {
                JsonObject pack = e.getAsJsonObject().deepCopy();
                JsonObject res = pack.getAsJsonObject("resource");
                res.addProperty("url", "//" + server.host() + "/" + res.remove("path").getAsString());
                packs.add(pack);
            }
            return packs;
        });
        s.api("api/upload/get_image_token/", (server, path, body) -> UUID.randomUUID().toString());
    }
}
