package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The endpoints of com.zalretor.emoji.data.EmojiApi, over data/emoji.json: the emoji tabs,
 * and a tab's emojis paged by page_index (from 0) and page_size, their pictures on the stand-in; an
 * unknown tab is refused.
 */
final class EmojiApiHandler {
    static void register(BackendServer s) {
        s.api("api/chatroom/get_emoji_tab/", (server, path, body) -> emoji(server).get("tabs"));
        s.api("api/chatroom/get_emoji_detail/", (server, path, body) -> {
            JsonObject req = ChatRoomApiPrivateChatHandler.req(body);
            JsonObject all = emoji(server).getAsJsonObject("emojis");
            String tab = req.has("tab_id") ? req.get("tab_id").getAsString() : "";
            if (!all.has(tab)) {
                throw new BackendServer.ApiError("E0001", "no such emoji tab");
            }
            JsonArray emojis = all.getAsJsonArray(tab);
            int size = req.has("page_size") ? req.get("page_size").getAsInt() : 20;
            int from = (req.has("page_index") ? req.get("page_index").getAsInt() : 0) * size;
            JsonArray items = new JsonArray();
            for (int i = from; i < Math.min(from + size, emojis.size()); i++) {
                JsonObject e = emojis.get(i).getAsJsonObject().deepCopy();
                for (String url : new String[] {"thumbnail_url", "origin_url"}) {
                    e.addProperty(url, "http://" + server.host() + e.get(url).getAsString());
                }
                items.add(e);
            }
            JsonObject rsp = new JsonObject();
            rsp.add("items", items);
            rsp.addProperty("has_more", from + size < emojis.size() ? 1 : 0);
            return rsp;
        });
    }

    private static JsonObject emoji(BackendServer server) {
        JsonElement e = server.store.get("emoji");
        return e.getAsJsonObject();
    }
}
