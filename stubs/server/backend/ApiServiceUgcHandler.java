package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The UGC part of com.lorvidor.lazymelon.pip.api.ApiService: the plug-in modules newer than the
 * versions asked for (each with its apk's md5, size and address; the apk is served under media/modules/), and the video upload (multipart: token, video, cover, data), which adds the
 * video to the user's own videos (its file and cover kept, served under media/ by VideoApiHandler) and answers its vid in an envelope encrypted as the uploader reads it (AES-CBC,
 * key the token's first 32 characters, iv the device's udid's first 16, '#'-padded, hex).
 */
final class ApiServiceUgcHandler {

    static void register(BackendServer s) {
        s.api("api/app_version/get_update_modules/", (server, path, body) -> {
            JsonObject req = ApiServiceHandler.parse(body);
            JsonArray found = new JsonArray();
            for (JsonElement ask : req.has("modules") ? req.getAsJsonArray("modules") : new JsonArray()) {
                for (JsonElement m : server.store.get("modules").getAsJsonArray()) {
                    JsonObject module = m.getAsJsonObject();
                    if (module.get("module_id").equals(ask.getAsJsonObject().get("module_id"))
                            && module.get("module_version").getAsInt() >= ask.getAsJsonObject().get("module_version").getAsInt()) {
                        // the module's apk as the device checks it: its md5, size and download address, for the asking vapp
                        byte[] apk = apk(module);
                        JsonObject info = module.deepCopy();
                        info.remove("apk");
                        info.addProperty("module_md5", md5(apk));
                        info.addProperty("module_size", apk.length);
                        info.addProperty("url", server.url() + "media/modules/" + name(module));
                        info.add("vapp", req.get("vapp"));
                        found.add(info);
                    }
                }
            }
            return found;
        });
        s.files("media/modules", name -> {
            for (JsonElement m : s.store.get("modules").getAsJsonArray()) {
                if (name(m.getAsJsonObject()).equals(name)) {
                    return apk(m.getAsJsonObject());
                }
            }
            return null;
        });
        s.plain("api/video/upload/", (server, path, body) -> {
            String token = part(body, "token");
            String udid = udid(server, token);
            if (udid == null || !body.contains("name=\"video\"")) {
                throw new BackendServer.ApiError("U0001", udid == null ? "bad token" : "no video");
            }
            JsonArray videos = UserApiHandler.mine(server).getAsJsonArray("videos");
            long vid = 5001;
            for (JsonElement v : videos) {
                vid = Math.max(vid, v.getAsJsonObject().get("vid").getAsLong() + 1);
            }
            JsonObject video = new JsonObject();
            video.addProperty("vid", vid);
            video.addProperty("authorId", UserApiHandler.me(server));
            // the title of a video from the editor (its subtitles), in the plain JSON of the "data" part
            String data = new String(part(body, "data").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            JsonObject req = data.startsWith("{") ? com.google.gson.JsonParser.parseString(data).getAsJsonObject() : new JsonObject();
            video.addProperty("desc", req.has("title") ? req.get("title").getAsString() : "");
            // the video and its cover are kept and served under media/, as the feed's videos are
            JsonObject kept = (JsonObject) server.store.computeIfAbsent("uploads", k -> new JsonObject());
            kept.addProperty(vid + ".mp4", part(body, "video"));
            kept.addProperty(vid + ".png", part(body, "icon"));
            video.addProperty("logo", "media/" + vid + ".png");
            video.addProperty("play_url", "media/" + vid + ".mp4");
            videos.add(video);
            JsonObject self = UserApiHandler.user(server, UserApiHandler.me(server));
            self.addProperty("videoCount", self.get("videoCount").getAsLong() + 1);
            JsonObject rsp = new JsonObject();
            rsp.addProperty("code", "A0000");
            rsp.addProperty("msg", "ok");
            rsp.add("data", uploadAnswer(token, udid, new com.google.gson.JsonPrimitive("{\"vid\":" + vid + "}")).get("data"));
            return rsp;
        });
    }

    /** A module's file name under media/modules/. */
    private static String name(JsonObject module) {
        return module.get("module_id").getAsString() + "-" + module.get("module_version").getAsInt() + ".apk";
    }

    /** The bytes of a module's apk (the file its "apk" names). */
    private static byte[] apk(JsonObject module) {
        try {
            return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(module.get("apk").getAsString()));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An upload's answer: the uploader decrypts "data" and reads the envelope inside it (code, msg, data). */
    static JsonObject uploadAnswer(String token, String udid, JsonElement data) throws BackendServer.ApiError {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", "A0000");
        inner.addProperty("msg", "ok");
        inner.add("data", data);
        JsonObject rsp = new JsonObject();
        rsp.addProperty("data", encrypt(token.substring(0, 32), udid.substring(0, 16), inner.toString()));
        return rsp;
    }

    /** The text of the multipart part with that name, or "". */
    static String part(String body, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"[^\\n]*\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n(.*?)\\r?\\n--", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1) : "";
    }

    /** A voice upload's token, the device given it and its "audio" part; a bad token or no audio is refused. */
    static String[] audioUpload(BackendServer server, String body) throws BackendServer.ApiError {
        String token = part(body, "token");
        String udid = udid(server, token);
        String voice = part(body, "audio");
        if (udid == null || voice.isEmpty()) {
            throw new BackendServer.ApiError("C0003", udid == null ? "bad token" : "no audio");
        }
        return new String[] {token, udid, voice};
    }

    /** The udid of the device that was given this token, or null. */
    static String udid(BackendServer server, String token) {
        JsonObject devices = (JsonObject) server.store.get("devices");
        for (String udid : devices == null ? java.util.Collections.<String>emptySet() : devices.keySet()) {
            JsonElement given = devices.getAsJsonObject(udid).get("token");
            if (given != null && given.getAsString().equals(token) && token.length() >= 32 && udid.length() >= 16) {
                return udid;
            }
        }
        return null;
    }

    static String encrypt(String key, String iv, String text) throws BackendServer.ApiError {
        StringBuilder padded = new StringBuilder(text);
        int rest = text.getBytes(StandardCharsets.UTF_8).length % 16;
        if (rest > 0) {
            padded.append('#');
            for (int i = rest + 1; i < 16; i++) {
                padded.append('0');
            }
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(padded.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new BackendServer.ApiError("S0001", e.getMessage());
        }
    }
}
