package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Endpoints of com.lorvidor.lazymelon.pip.api.ApiService that the private chat calls:
 * banning a chat peer and lifting it (kept in the "private_bans" list of to_uid), asking whether a
 * peer is banned, leaving a chat, and the greeting hints (seeded "hello_hints"). A chat's voice upload
 * (group and private, on the upload host) and a group's image upload are kept in "chat_files" and
 * served back under media/chat/.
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
            String[] upload = ApiServiceUgcHandler.audioUpload(server, body);
            String token = upload[0], udid = upload[1], voice = upload[2];
            JsonObject url = new JsonObject();
            url.addProperty("audio_url", keep(server, voice, ".amr"));
            return ApiServiceUgcHandler.uploadAnswer(token, udid, url);
        });
        s.fields("api/chatroom/upload_image/", (server, fields) -> {
            String body = fields.getOrDefault("multipart", "");
            String token = ApiServiceUgcHandler.part(body, "token");
            String udid = ApiServiceUgcHandler.udid(server, token);
            byte[] bytes = ApiServiceUgcHandler.part(body, "image").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            java.awt.image.BufferedImage image;
            try {
                image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
            } catch (java.io.IOException e) {
                image = null;
            }
            if (udid == null || image == null) {
                throw new BackendServer.ApiError("C0003", udid == null ? "bad token" : "not an image");
            }
            String url = keep(server, ApiServiceUgcHandler.part(body, "image"), ".jpg");
            JsonObject info = new JsonObject();
            info.addProperty("msg_type", 2);
            info.addProperty("res_id", url.substring(url.lastIndexOf('/') + 1));
            info.addProperty("origin_url", url);
            info.addProperty("thumbnail_url", url);
            info.addProperty("clearness_url", url);
            info.addProperty("width", image.getWidth());
            info.addProperty("height", image.getHeight());
            return ApiServiceUgcHandler.uploadAnswer(token, udid, info);
        });
        s.files("media/chat", name -> {
            JsonElement files = s.store.get("chat_files");
            JsonElement file = files == null ? null : files.getAsJsonObject().get(name);
            return file == null ? null : file.getAsString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        });
    }

    /** Keeps an uploaded file (its bytes as ISO-8859-1 text) under the next number; answers its address. */
    private static String keep(BackendServer server, String bytes, String suffix) {
        JsonObject files = (JsonObject) server.store.computeIfAbsent("chat_files", k -> new JsonObject());
        String name = (files.size() + 1) + suffix;
        files.addProperty(name, bytes);
        return server.url() + "media/chat/" + name;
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
