package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Endpoints of com.lorvidor.lazymelon.pip.api.ChatRoomApi that the web part calls: the offline H5 packs
 * (data/h5_resources.json: each pack's files, zipped under the pack's name at h5/<name>-<version>.zip on this
 * server, its url given scheme-less as the app expects, or the record's own "url" where it has one, with the zip's md5)
 * and the image server's upload key
 * (a new one each time).
 */
final class ChatRoomApiHandler {
    static void register(BackendServer s) {
        s.api("api/config/h5_resources/", (server, path, body) -> {
            // on the host of the scheme the app was told to use (https, unless the config says otherwise)
            JsonObject config = server.store.get("config").getAsJsonObject();
            String host = !config.has("is_used_https") || config.get("is_used_https").getAsInt() == 1 ? server.tlsHost() : server.host();
            JsonArray packs = new JsonArray();
            for (JsonElement e : server.store.get("h5_resources").getAsJsonArray()) {
                JsonObject pack = e.getAsJsonObject();
                JsonObject res = new JsonObject();
                res.addProperty("url", pack.has("url") ? pack.get("url").getAsString()
                        : "//" + host + "/h5/" + pack.get("name").getAsString() + "-" + pack.get("version").getAsInt() + ".zip");
                res.addProperty("md5", String.format("%032x", new BigInteger(1, md5(zip(pack)))));
                JsonObject answer = new JsonObject();
                answer.add("name", pack.get("name"));
                answer.add("version", pack.get("version"));
                answer.add("resource", res);
                packs.add(answer);
            }
            return packs;
        });
        s.files("h5", name -> {
            for (JsonElement e : s.store.get("h5_resources").getAsJsonArray()) {
                JsonObject pack = e.getAsJsonObject();
                if (name.equals(pack.get("name").getAsString() + "-" + pack.get("version").getAsInt() + ".zip")) {
                    return zip(pack);
                }
            }
            return null;
        });
        s.api("api/upload/get_image_token/", (server, path, body) -> UUID.randomUUID().toString());
    }

    /** The pack's files under a folder of its name, as the app unpacks them into its cache. */
    private static byte[] zip(JsonObject pack) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> f : pack.getAsJsonObject("files").entrySet()) {
                ZipEntry entry = new ZipEntry(pack.get("name").getAsString() + "/" + f.getKey());
                entry.setTime(0);
                out.putNextEntry(entry);
                out.write(f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
