package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Endpoints of com.zalretor.live.network.api.LiveActivityApi over data/live.json: the live hall's
 * room pages (shows/top, page "channel_id" of "position" rooms), the hall banner, the hongbao pop-up and
 * its one-time gift, the lottery pop-up, the room's floating-window activities, guides and config.
 */
final class LiveActivityApiHandler {
    static void register(BackendServer s) {
        s.api("api/live/shows/top/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            // The callers send the page as "channel_id" and the page size as "position".
            int count = req.has("position") && req.get("position").getAsInt() > 0 ? req.get("position").getAsInt() : 10;
            int from = (req.has("channel_id") ? req.get("channel_id").getAsInt() : 0) * count;
            JsonArray rooms = live(server).getAsJsonArray("rooms");
            JsonArray shows = new JsonArray();
            for (int i = from; i < rooms.size() && shows.size() < count; i++) {
                shows.add(rooms.get(i));
            }
            JsonObject page = new JsonObject();
            page.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            page.addProperty("page_index", from / count);
            page.addProperty("new_count", shows.size());
            page.addProperty("has_more", from + shows.size() < rooms.size() ? 1 : 0);
            page.add("shows", shows);
            return page;
        });
        s.api("api/live/activity/banner/", (server, path, body) -> wrap("banner_list", live(server).get("banners")));
        s.api("api/live/activity/pop/", (server, path, body) -> live(server).get("hongbao"));
        s.api("api/live/activity/pop/v2/", (server, path, body) -> live(server).get("lottery"));
        s.api("api/live/activity/receive/", (server, path, body) -> {
            JsonObject data = live(server);
            if (data.has("hongbao_received")) {
                throw new BackendServer.ApiError("A0001", "红包已领取");
            }
            data.addProperty("hongbao_received", true);
            return data.get("hongbao_gift");
        });
        s.api("api/live/activity/floating_window/", (server, path, body) -> wrap("activities", live(server).get("floating_window")));
        s.api("api/live/activity/guide/", (server, path, body) -> wrap("guides", live(server).get("guides")));
        s.api("api/live/config/", (server, path, body) -> new JsonObject());
        s.api("api/live/room/update/", (server, path, body) -> new JsonObject());
        s.api("api/live/app_state/", (server, path, body) -> new JsonObject());
        s.api("api/live/room/income/", (server, path, body) -> {
            JsonObject income = new JsonObject();
            income.addProperty("income", 0);
            return income;
        });
        s.api("api/live/voice/broadcast/", (server, path, body) -> new JsonObject());

    }

    static JsonObject live(BackendServer server) {
        return server.store.get("live").getAsJsonObject();
    }

    static JsonObject wrap(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }
}
