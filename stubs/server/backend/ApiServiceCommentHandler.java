package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The comment endpoints of com.lorvidor.lazymelon.pip.api.ApiService: a video's comments (top
 * level, newest first, each with its first two replies), a comment's replies, add, like, delete,
 * the report reasons, and a video's audio bullet comments ("chocliz", seeded from chocliz.json,
 * paged by start and count; a recorded one is uploaded (multipart: token, audio, the request
 * encrypted as the uploader sends it) to the upload host, kept with its voice, which is served
 * back under media/chocliz/ with the seeded ones of voices.json). Comments are kept in one list ("comments", seeded from comments.json);
 * a reply names its thread in top_comment_id. A web page's voice (its record bar) is uploaded the same way to
 * api/events/upload_voice/, kept in "event_voices" and served back under media/events/.
 */
final class ApiServiceCommentHandler {
    static void register(BackendServer s) {
        s.api("api/comment/get_comments/", (server, path, body) -> {
            JsonObject req = parse(body);
            long vid = req.get("vid").getAsLong();
            long startId = req.has("start_id") ? req.get("start_id").getAsLong() : 0;
            int count = req.has("count") ? req.get("count").getAsInt() : 10;
            Set<Long> exclude = new HashSet<>();
            if (req.has("exclude")) {
                for (JsonElement id : req.getAsJsonArray("exclude")) exclude.add(id.getAsLong());
            }
            List<JsonObject> tops = new ArrayList<>();
            int total = 0;
            for (JsonObject c : comments(server)) {
                if (c.get("vid").getAsLong() != vid) continue;
                total++;
                long id = c.get("comment_id").getAsLong();
                if (topOf(c) == 0 && !exclude.contains(id) && (startId == 0 || id < startId)) tops.add(c);
            }
            tops.sort((a, b) -> Long.compare(b.get("comment_id").getAsLong(), a.get("comment_id").getAsLong()));
            JsonArray page = new JsonArray();
            for (JsonObject c : tops.subList(0, Math.min(count, tops.size()))) {
                JsonObject row = c.deepCopy();
                List<JsonObject> replies = replies(server, c.get("comment_id").getAsLong(), 0);
                JsonArray first = new JsonArray();
                for (JsonObject r : replies.subList(0, Math.min(2, replies.size()))) first.add(r);
                row.add("reply_comments", first);
                row.addProperty("reply_count", replies.size());
                page.add(row);
            }
            JsonObject rsp = new JsonObject();
            rsp.add("comments", page);
            rsp.addProperty("comment_count", total);
            rsp.add("exclude", new JsonArray());
            return rsp;
        });
        s.api("api/comment/get_reply_comments/", (server, path, body) -> {
            JsonObject req = parse(body);
            find(server, req.get("comment_id").getAsLong());
            int count = req.has("count") ? req.get("count").getAsInt() : 10;
            List<JsonObject> replies = replies(server, req.get("comment_id").getAsLong(),
                    req.has("start_id") ? req.get("start_id").getAsLong() : 0);
            JsonArray page = new JsonArray();
            for (JsonObject r : replies.subList(0, Math.min(count, replies.size()))) page.add(r);
            return page;
        });
        s.api("api/comment/add/", (server, path, body) -> {
            JsonObject req = parse(body);
            String content = req.has("content") ? req.get("content").getAsString().trim() : "";
            if (content.isEmpty()) {
                throw new BackendServer.ApiError("C0001", "content empty");
            }
            JsonObject me = UserApiHandler.user(server, UserApiHandler.me(server));
            JsonObject c = new JsonObject();
            long id = 1;
            for (JsonObject o : comments(server)) id = Math.max(id, o.get("comment_id").getAsLong() + 1);
            c.addProperty("vid", req.get("vid").getAsLong());
            c.addProperty("comment_id", id);
            c.addProperty("content", content);
            c.addProperty("add_time", System.currentTimeMillis() / 1000);
            c.addProperty("digg_num", 0);
            c.addProperty("is_favorite", false);
            // its author: the signed-in user
            c.add("uid", me.get("uid"));
            c.add("nick_name", me.get("nick_name"));
            c.add("user_icon", me.get("user_icon"));
            c.addProperty("top_comment_id", 0);
            JsonObject data = new JsonObject();
            if (req.has("type") && req.get("type").getAsInt() == 1) {
                JsonObject replied = find(server, req.get("reply_to").getAsLong());
                JsonObject top = find(server, req.get("top_comment_id").getAsLong());
                c.addProperty("top_comment_id", top.get("comment_id").getAsLong());
                c.addProperty("reply_to", replied.get("comment_id").getAsLong());
                c.add("reply_to_uid", replied.get("uid"));
                c.add("reply_to_nick_name", replied.get("nick_name"));
                c.add("reply_to_user_icon", replied.get("user_icon"));
                data.add("reply_to", c.get("reply_to"));
                data.add("reply_to_uid", c.get("reply_to_uid"));
                data.add("reply_to_nick_name", c.get("reply_to_nick_name"));
                data.add("reply_to_user_icon", c.get("reply_to_user_icon"));
            }
            ((JsonArray) server.store.get("comments")).add(c);
            data.add("cid", c.get("vid"));
            data.addProperty("commentId", id);
            data.addProperty("content", content);
            data.add("addTime", c.get("add_time"));
            return data;
        });
        s.api("api/comment/favorite_comment/", (server, path, body) -> {
            JsonObject req = parse(body);
            JsonObject c = find(server, req.get("comment_id").getAsLong());
            boolean favorite = req.get("favorite").getAsBoolean();
            if (favorite != c.get("is_favorite").getAsBoolean()) {
                c.addProperty("digg_num", c.get("digg_num").getAsInt() + (favorite ? 1 : -1));
                c.addProperty("is_favorite", favorite);
            }
            JsonObject rsp = new JsonObject();
            rsp.add("comment_id", c.get("comment_id"));
            rsp.add("is_favorite", c.get("is_favorite"));
            rsp.add("digg_num", c.get("digg_num"));
            return rsp;
        });
        s.api("api/comment/delete/", (server, path, body) -> {
            JsonObject req = parse(body);
            Set<Long> ids = new HashSet<>();
            for (JsonElement e : req.getAsJsonArray("comment_ids")) ids.add(find(server, e.getAsLong()).get("comment_id").getAsLong());
            JsonArray kept = new JsonArray();
            for (JsonObject c : comments(server)) {
                if (!ids.contains(c.get("comment_id").getAsLong()) && !ids.contains(topOf(c))) kept.add(c);
            }
            server.store.put("comments", kept);
            return new JsonObject();
        });
        s.api("api/feedback/get/report/category/", (server, path, body) -> server.store.get("report_categories"));
        s.api("api/comment/audio/get_comments/", (server, path, body) -> {
            JsonObject req = parse(body);
            long vid = req.get("vid").getAsLong();
            int start = req.has("start") ? req.get("start").getAsInt() : 0;
            int count = req.has("count") ? req.get("count").getAsInt() : 20;
            JsonArray all = new JsonArray();
            for (JsonElement e : (JsonArray) server.store.get("chocliz")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("mp3_url", server.url() + c.get("mp3_url").getAsString());
                if (c.get("cid").getAsLong() == vid) all.add(c);
            }
            JsonArray page = new JsonArray();
            for (int i = start; i < Math.min(all.size(), start + count); i++) page.add(all.get(i));
            JsonObject box = new JsonObject();
            box.addProperty("cid", vid);
            box.addProperty("total", all.size());
            box.add("comments", page);
            return box;
        });
        registerAudioAdd(s);
    }

    private static void registerAudioAdd(BackendServer s) {
        s.fields("api/comment/audio/add/", (server, fields) -> {
            String body = fields.getOrDefault("multipart", "");
            String[] upload = ApiServiceUgcHandler.audioUpload(server, body);
            String token = upload[0], udid = upload[1], voice = upload[2];
            String key = token.substring(0, 32);
            String iv = udid.substring(0, 16);
            JsonObject req = parse(decrypt(key, iv, ApiServiceUgcHandler.part(body, "data")));
            JsonArray all = (JsonArray) server.store.get("chocliz");
            long id = 1;
            for (JsonElement e : all) id = Math.max(id, e.getAsJsonObject().get("comment_id").getAsLong() + 1);
            JsonObject me = UserApiHandler.user(server, UserApiHandler.me(server));
            JsonObject c = new JsonObject();
            c.addProperty("comment_id", id);
            c.addProperty("cid", req.get("vid").getAsLong());
            c.addProperty("uid", me.get("uid").getAsLong());
            c.add("nick_name", me.get("nick_name"));
            c.add("user_icon", me.get("user_icon"));
            c.addProperty("city", req.has("city") ? req.get("city").getAsString() : "");
            c.addProperty("mp3_url", "media/chocliz/" + id + ".amr");
            c.addProperty("md5", req.get("md5").getAsString());
            c.addProperty("duration", req.get("duration").getAsInt());
            all.add(c);
            server.store.computeIfAbsent("voices", k -> new JsonObject()).getAsJsonObject().addProperty(id + ".amr", voice);
            JsonObject shown = c.deepCopy();
            shown.addProperty("mp3_url", server.url() + c.get("mp3_url").getAsString());
            return ApiServiceUgcHandler.uploadAnswer(token, udid, shown);
        });
        s.fields("api/events/upload_voice/", (server, fields) -> {
            String body = fields.getOrDefault("multipart", "");
            String[] upload = ApiServiceUgcHandler.audioUpload(server, body);
            String token = upload[0], udid = upload[1], voice = upload[2];
            JsonObject req = parse(decrypt(token.substring(0, 32), udid.substring(0, 16), ApiServiceUgcHandler.part(body, "data")));
            JsonObject kept = (JsonObject) server.store.computeIfAbsent("event_voices", k -> new JsonObject());
            String name = (kept.size() + 1) + ".amr";
            kept.addProperty(name, voice);
            JsonObject answer = new JsonObject();
            answer.addProperty("url", server.url() + "media/events/" + name);
            answer.addProperty("duration", req.get("duration").getAsInt());
            return ApiServiceUgcHandler.uploadAnswer(token, udid, answer);
        });
        s.files("media/events", name -> {
            JsonElement voice = ((JsonObject) s.store.getOrDefault("event_voices", new JsonObject())).get(name);
            return voice == null ? null : voice.getAsString().getBytes(StandardCharsets.ISO_8859_1);
        });
        s.files("media/chocliz", name -> {
            JsonElement voices = s.store.get("voices");
            JsonElement voice = voices == null ? null : voices.getAsJsonObject().get(name);
            return voice == null ? null : voice.getAsString().getBytes(StandardCharsets.ISO_8859_1);
        });
    }

    /** The text the uploader encrypted (AES-CBC, hex), without its '#' padding. */
    static String decrypt(String key, String iv, String hex) throws BackendServer.ApiError {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            String text = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
            return text.contains("#") ? text.substring(0, text.lastIndexOf('#')) : text;
        } catch (java.security.GeneralSecurityException e) {
            throw new BackendServer.ApiError("S0001", e.getMessage());
        }
    }

    private static long topOf(JsonObject c) {
        return c.has("top_comment_id") ? c.get("top_comment_id").getAsLong() : 0;
    }

    /** The replies in a thread after startId, oldest first. */
    private static List<JsonObject> replies(BackendServer server, long top, long startId) {
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject c : comments(server)) {
            if (topOf(c) == top && c.get("comment_id").getAsLong() > startId) replies.add(c);
        }
        replies.sort((a, b) -> Long.compare(a.get("comment_id").getAsLong(), b.get("comment_id").getAsLong()));
        return replies;
    }

    private static JsonObject find(BackendServer server, long id) throws BackendServer.ApiError {
        for (JsonObject c : comments(server)) {
            if (c.get("comment_id").getAsLong() == id) return c;
        }
        throw new BackendServer.ApiError("C0002", "no such comment");
    }

    /** The comments in the store, in order. */
    private static List<JsonObject> comments(BackendServer server) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : (JsonArray) server.store.get("comments")) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject parse(String body) {
        return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }
}
