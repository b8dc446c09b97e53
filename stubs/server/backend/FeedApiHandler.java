package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Endpoints of com.lorvidor.lazymelon.feed.api.FeedApi: a category's feed page, the hot-topic
 * ranking and a video's share texts, over the videos seeded from data/videos.json.
 */
final class FeedApiHandler {
    static void register(BackendServer s) {
        s.api("api/video/get/feed/category/", (server, path, body) -> {
            JsonObject req = parse(body);
            long category = req.has("category_id") ? req.get("category_id").getAsLong() : 0;
            String ref = req.has("ref_id") ? req.get("ref_id").getAsString() : null;
            JsonArray matching = new JsonArray();
            for (JsonElement v : videos(server)) {
                JsonObject video = v.getAsJsonObject();
                boolean inTopic = ref != null && video.has("vc_id") && ref.equals(video.get("vc_id").getAsString());
                boolean inCategory = ref == null && (category == 0 || video.get("categoryId").getAsLong() == category);
                if (inTopic || inCategory) {
                    matching.add(video);
                }
            }
            return page(server, "category:" + category + ":" + ref, matching, count(req, 3));
        });
        s.api("api/video/vc/ranking/", (server, path, body) -> {
            JsonArray list = new JsonArray();
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (JsonElement v : videos(server)) {
                JsonObject video = v.getAsJsonObject();
                if (video.has("vc_id") && seen.add(video.get("vc_id").getAsString())) {
                    JsonObject topic = new JsonObject();
                    topic.addProperty("vc_id", video.get("vc_id").getAsString());
                    topic.addProperty("title", video.get("desc").getAsString());
                    topic.addProperty("look_num", video.get("playNum").getAsLong());
                    list.add(topic);
                }
            }
            JsonObject ranking = new JsonObject();
            ranking.addProperty("update_time", "10:00");
            ranking.add("list", list);
            return ranking;
        });
        s.api("api/wechat_share/get_share_infos/", (server, path, body) -> {
            JsonObject video = video(server, parse(body));
            JsonObject info = new JsonObject();
            info.addProperty("title", video.get("desc").getAsString());
            info.addProperty("sub_title", video.get("nickName").getAsString());
            info.addProperty("ab", "default");
            info.addProperty("base_url", server.url() + "share/");
            return info;
        });
    }

    static JsonArray videos(BackendServer server) {
        return server.store.get("videos").getAsJsonArray();
    }

    /** The video the request's "vid" names; an unknown one is the server's "no such video". */
    static JsonObject video(BackendServer server, JsonObject req) throws BackendServer.ApiError {
        long vid = req.has("vid") ? req.get("vid").getAsLong() : -1;
        for (JsonElement v : videos(server)) {
            if (v.getAsJsonObject().get("vid").getAsLong() == vid) {
                return v.getAsJsonObject();
            }
        }
        throw new BackendServer.ApiError("V0001", "video not found");
    }

    /** The next count videos of the list, after those this cursor already gave; none at the end. */
    static JsonArray page(BackendServer server, String cursor, JsonArray list, int count) {
        JsonObject cursors = (JsonObject) server.store.computeIfAbsent("cursors", k -> new JsonObject());
        int from = cursors.has(cursor) ? cursors.get(cursor).getAsInt() : 0;
        JsonArray page = new JsonArray();
        for (int i = from; i < list.size() && page.size() < count; i++) {
            page.add(withHost(server, list.get(i).getAsJsonObject()));
        }
        cursors.addProperty(cursor, from + page.size());
        return page;
    }

    /** The video as the program gets it: its play and cover URLs on this server. */
    static JsonObject withHost(BackendServer server, JsonObject video) {
        JsonObject copy = video.deepCopy();
        copy.addProperty("play_url", server.url() + video.get("play_url").getAsString());
        copy.addProperty("logo", server.url() + video.get("logo").getAsString());
        return copy;
    }

    static int count(JsonObject req, int fallback) {
        return req.has("count") ? req.get("count").getAsInt() : fallback;
    }

    static JsonObject parse(String body) {
        return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }
}
