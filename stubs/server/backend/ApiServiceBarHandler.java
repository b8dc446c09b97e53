package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The bar (interest circle) endpoints of com.lorvidor.lazymelon.pip.api.ApiService, seeded from data/bars.json:
 * all bars (the joined ones only when the request names a follow_type), a page of them (follow_type 1: the joined ones only), the hottest and recommended ones (by
 * followers), search by name (paged by page_index), and follow/unfollow (changes the follower count once); an unknown bar is refused.
 * The bar search also asks ChatRoomApi's user search (users.json, by nickname).
 */
final class ApiServiceBarHandler {
    static void register(BackendServer s) {
        // The bar page's joined tab (BarReq, which names a follow_type) reads the joined bars only; the
        // category list of CategoryManager (CategoryListReq: page only) reads all bars with their flag.
        s.api("api/category/get_all/", (server, path, body) -> {
            if (!JsonParser.parseString(body).getAsJsonObject().has("follow_type")) {
                return bars(server);
            }
            JsonArray joined = new JsonArray();
            for (JsonElement e : bars(server)) {
                if (e.getAsJsonObject().get("is_followed").getAsBoolean()) {
                    joined.add(e);
                }
            }
            return joined;
        });
        s.api("api/category/get_page_list/", (server, path, body) -> {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            boolean joinedOnly = req.has("follow_type") && req.get("follow_type").getAsInt() == 1;
            int index = req.has("page_index") ? req.get("page_index").getAsInt() : 0;
            int size = req.has("page_size") ? req.get("page_size").getAsInt() : 10;
            JsonArray matching = new JsonArray();
            for (JsonElement e : bars(server)) {
                if (!joinedOnly || e.getAsJsonObject().get("is_followed").getAsBoolean()) {
                    matching.add(e);
                }
            }
            JsonArray page = new JsonArray();
            for (int i = index * size; i < matching.size() && i < (index + 1) * size; i++) {
                page.add(matching.get(i));
            }
            return page;
        });
        s.api("api/category/hottest/", (server, path, body) -> byFollowers(server));
        s.api("api/search/category/rec/", (server, path, body) -> byFollowers(server));
        s.api("api/search/category/", (server, path, body) -> {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            String q = req.has("q") ? req.get("q").getAsString() : "";
            int index = req.has("page_index") ? req.get("page_index").getAsInt() : 0;
            int size = req.has("page_size") ? req.get("page_size").getAsInt() : 10;
            JsonArray found = new JsonArray();
            int match = 0;
            for (JsonElement e : bars(server)) {
                if (!q.isEmpty() && e.getAsJsonObject().get("category").getAsString().contains(q)
                        && match++ / size == index) {
                    found.add(e);
                }
            }
            return found;
        });
        s.api("api/search/user/", (server, path, body) -> {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            String q = req.has("q") ? req.get("q").getAsString() : "";
            JsonArray found = new JsonArray();
            for (java.util.Map.Entry<String, JsonElement> e : server.store.get("users").getAsJsonObject().entrySet()) {
                if (!q.isEmpty() && e.getValue().getAsJsonObject().get("nick_name").getAsString().contains(q)) {
                    // LoginRsp's follower count, and whether the signed-in user follows them
                    JsonObject user = e.getValue().getAsJsonObject().deepCopy();
                    user.add("follower_num", user.get("followers_count"));
                    user.addProperty("is_followed", UserApiHandler.follows(server, UserApiHandler.me(server), user.get("uid").getAsLong()));
                    found.add(user);
                }
            }
            return found;
        });
        s.api("api/category/follow/", (server, path, body) -> {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            int id = req.get("category_id").getAsInt();
            boolean follow = req.get("follow").getAsBoolean();
            for (JsonElement e : bars(server)) {
                JsonObject bar = e.getAsJsonObject();
                if (bar.get("category_id").getAsInt() == id) {
                    if (bar.get("is_followed").getAsBoolean() != follow) {
                        bar.addProperty("is_followed", follow);
                        bar.addProperty("follower", bar.get("follower").getAsInt() + (follow ? 1 : -1));
                    }
                    return bar;
                }
            }
            throw new BackendServer.ApiError("P0001", "no such bar");
        });
    }

    private static JsonArray bars(BackendServer server) {
        return server.store.get("bars").getAsJsonArray();
    }

    private static JsonArray byFollowers(BackendServer server) {
        java.util.List<JsonElement> list = new java.util.ArrayList<>();
        bars(server).forEach(list::add);
        list.sort((a, b) -> b.getAsJsonObject().get("follower").getAsInt() - a.getAsJsonObject().get("follower").getAsInt());
        JsonArray sorted = new JsonArray();
        list.forEach(sorted::add);
        return sorted;
    }
}
