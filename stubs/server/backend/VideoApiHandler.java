package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The video endpoints of com.lorvidor.lazymelon.pip.api.ApiService (also named by ChatRoomApi and
 * UserApi): the recommended feed, one video, the view, complete and share reports, the download
 * URL, the square's video list and the favourite (like) toggle, which also keeps the video in the signed-in
 * user's liked list. Reports change the seeded videos' counts; completes are kept by video. The feed's and the
 * users' own videos are served under media/.
 */
final class VideoApiHandler {
    static void register(BackendServer s) {
        s.api("api/video/get/feed/", (server, path, body) ->
                FeedApiHandler.page(server, "feed", FeedApiHandler.videos(server),
                        FeedApiHandler.count(FeedApiHandler.parse(body), 8)));
        s.api("api/video/get/one/", (server, path, body) ->
                FeedApiHandler.withHost(server, FeedApiHandler.video(server, FeedApiHandler.parse(body))));
        s.api("api/video/view/", (server, path, body) -> {
            JsonObject video = FeedApiHandler.video(server, FeedApiHandler.parse(body));
            video.addProperty("playNum", video.get("playNum").getAsLong() + 1);
            return downUrl(server, video);
        });
        // the videos' files: an uploaded one as it came, else (no real media here) a few bytes naming the video
        s.files("media", name -> {
            JsonElement kept = ((JsonObject) s.store.getOrDefault("uploads", new JsonObject())).get(name);
            if (kept != null) {
                return kept.getAsString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            }
            JsonArray all = FeedApiHandler.videos(s).deepCopy();
            all.addAll(UserApiHandler.mine(s).getAsJsonArray("videos"));
            for (JsonElement v : all) {
                if (("media/" + name).equals(v.getAsJsonObject().get("play_url").getAsString())) {
                    return ("video " + name).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                }
            }
            return null;
        });
        s.api("api/video/download/", (server, path, body) ->
                downUrl(server, FeedApiHandler.video(server, FeedApiHandler.parse(body))));
        s.api("api/video/view_complete/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            JsonObject video = FeedApiHandler.video(server, req);
            JsonObject watched = (JsonObject) server.store.computeIfAbsent("watched", k -> new JsonObject());
            String vid = video.get("vid").getAsString();
            long seconds = req.has("duration") ? req.get("duration").getAsLong() : 0;
            watched.addProperty(vid, (watched.has(vid) ? watched.get(vid).getAsLong() : 0) + seconds);
            return new JsonObject();
        });
        s.api("api/video/share/", (server, path, body) -> {
            JsonObject video = FeedApiHandler.video(server, FeedApiHandler.parse(body));
            video.addProperty("shareNum", video.get("shareNum").getAsLong() + 1);
            return new JsonObject();
        });
        s.api("api/favorite/toggle/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            JsonObject video = FeedApiHandler.video(server, req);
            boolean favorite = req.has("favorite") && req.get("favorite").getAsBoolean();
            if (favorite != (video.has("favorite") && video.get("favorite").getAsBoolean())) {
                video.addProperty("favorite", favorite);
                video.addProperty("favoriteNum", video.get("favoriteNum").getAsLong() + (favorite ? 1 : -1));
            }
            // the signed-in user's liked list (newest first, as api/video/get/favorite/ pages it) gains or loses it
            if (UserApiHandler.me(server) != 0) {
                JsonObject favorites = UserApiHandler.mine(server).getAsJsonObject("favorites");
                String me = String.valueOf(UserApiHandler.me(server));
                JsonArray liked = new JsonArray();
                if (favorite) {
                    JsonObject entry = new JsonObject();
                    entry.add("vid", video.get("vid"));
                    entry.addProperty("operationTime", System.currentTimeMillis() / 1000);
                    liked.add(entry);
                }
                for (JsonElement f : favorites.has(me) ? favorites.getAsJsonArray(me) : new JsonArray()) {
                    if (!f.getAsJsonObject().get("vid").equals(video.get("vid"))) liked.add(f);
                }
                favorites.add(me, liked);
            }
            return new JsonObject();
        });
        s.api("api/square/list/video/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            long last = req.has("last_post_id") ? req.get("last_post_id").getAsLong() : 0;
            int size = req.has("size") ? req.get("size").getAsInt() : 10;
            JsonArray list = new JsonArray();
            for (JsonElement v : FeedApiHandler.videos(server)) {
                JsonObject video = v.getAsJsonObject();
                if (video.get("vid").getAsLong() > last && list.size() < size) {
                    list.add(FeedApiHandler.withHost(server, video));
                }
            }
            JsonObject rsp = new JsonObject();
            rsp.add("list", list);
            rsp.addProperty("last_post_id", list.size() == 0 ? last
                    : list.get(list.size() - 1).getAsJsonObject().get("vid").getAsLong());
            rsp.addProperty("has_more", list.size() == size ? 1 : 0);
            return rsp;
        });
    }

    private static JsonObject downUrl(BackendServer server, JsonObject video) {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("down_url", server.url() + video.get("play_url").getAsString());
        return rsp;
    }
}
