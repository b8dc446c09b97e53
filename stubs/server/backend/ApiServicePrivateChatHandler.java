package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Endpoints of com.lorvidor.lazymelon.pip.api.ApiService that the private chat calls (issue 13):
 * banning a chat peer and lifting it (kept in the "private_bans" list of to_uid), asking whether a
 * peer is banned, leaving a chat, and the greeting hints (seeded "hello_hints"). A chat's voice upload
 * (group and private, on the upload host) is kept in "chat_voices" and served back under media/chat/.
 */
final class ApiServicePrivateChatHandler {
    static void register(BackendServer s) {
        s.api("api/private_chat/ban/", (server, path, body) -> {
            JsonArray bans = bans(server);
            JsonElement uid = toUid(body);
            if (!bans.contains(uid)) bans.add(uid);
            return new JsonObject();
        });
        s.api("api/private_chat/unban/", (server, path, body) -> {
            bans(server).remove(toUid(body));
            return new JsonObject();
        });
        s.api("api/private_chat/banned/", (server, path, body) -> {
            JsonObject rsp = new JsonObject();
            rsp.addProperty("is_banned", bans(server).contains(toUid(body)) ? 1 : 0);
            return rsp;
        });
        s.api("api/private_chat/leave/", (server, path, body) -> new JsonObject());
        s.api("api/private_chat/hello_hints/", (server, path, body) ->
                server.store.getOrDefault("hello_hints", new JsonArray()));
        s.fields("api/chatroom/upload_audio_msg/", (server, fields) -> {
            String body = fields.getOrDefault("multipart", "");
            String token = ApiServiceUgcHandler.part(body, "token");
            String udid = ApiServiceUgcHandler.udid(server, token);
            String voice = ApiServiceUgcHandler.part(body, "audio");
            if (udid == null || voice.isEmpty()) {
                throw new BackendServer.ApiError("C0003", udid == null ? "bad token" : "no audio");
            }
            JsonObject voices = (JsonObject) server.store.computeIfAbsent("chat_voices", k -> new JsonObject());
            String name = (voices.size() + 1) + ".amr";
            voices.addProperty(name, voice);
            JsonObject url = new JsonObject();
            url.addProperty("audio_url", server.url() + "media/chat/" + name);
            return ApiServiceUgcHandler.uploadAnswer(token, udid, url);
        });
        s.files("media/chat", name -> {
            JsonElement voices = s.store.get("chat_voices");
            JsonElement voice = voices == null ? null : voices.getAsJsonObject().get(name);
            return voice == null ? null : voice.getAsString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        });
    }

    private static JsonArray bans(BackendServer server) {
        return (JsonArray) server.store.computeIfAbsent("private_bans", k -> new JsonArray());
    }

    private static JsonElement toUid(String body) throws BackendServer.ApiError {
        JsonObject req = body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (!req.has("to_uid")) {
            throw new BackendServer.ApiError("P0001", "no to_uid");
        }
        return req.get("to_uid");
    }
}
