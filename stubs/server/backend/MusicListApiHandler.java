package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Endpoints of com.lorvidor.lazymelon.square_ugc.MusicListApi: the lyric panel's songs, ten a page
 * (page_idx from 0), and the search in their names and lyrics; a search without a word is refused.
 */
final class MusicListApiHandler {
    private static final int PAGE = 10;

    static void register(BackendServer s) {
        s.api("api/music/list/", (server, path, body) -> page(server, "", ApiServiceHandler.parse(body)));
        s.api("api/music/search/", (server, path, body) -> {
            JsonObject req = ApiServiceHandler.parse(body);
            String word = req.has("word") ? req.get("word").getAsString().trim() : "";
            if (word.isEmpty()) {
                throw new BackendServer.ApiError("P0001", "word missing");
            }
            return page(server, word, req);
        });
    }

    private static JsonObject page(BackendServer server, String word, JsonObject req) {
        int from = (req.has("page_idx") ? req.get("page_idx").getAsInt() : 0) * PAGE;
        JsonArray list = new JsonArray();
        int seen = 0;
        for (JsonElement e : server.store.get("music").getAsJsonArray()) {
            JsonObject song = e.getAsJsonObject();
            if (song.get("name").getAsString().contains(word) || song.get("lyrics").getAsString().contains(word)) {
                if (seen++ >= from && list.size() < PAGE) {
                    list.add(song);
                }
            }
        }
        JsonObject rsp = new JsonObject();
        rsp.add("list", list);
        return rsp;
    }
}
