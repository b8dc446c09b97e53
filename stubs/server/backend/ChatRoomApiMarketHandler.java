package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The campaign entry of ChatRoomApi (util/MarketEntryManager): a bar's campaign from data/markets.json,
 * its page on the stand-in and the server's time beside it; a bar without one answers no data.
 */
final class ChatRoomApiMarketHandler {
    static void register(BackendServer s) {
        s.api("api/market/get_market_by_category_id/", (server, path, body) -> {
            String id = JsonParser.parseString(body).getAsJsonObject().get("category_id").getAsString();
            JsonObject markets = server.store.get("markets").getAsJsonObject();
            if (!markets.has(id)) {
                return "null";
            }
            JsonObject market = markets.getAsJsonObject(id).deepCopy();
            market.addProperty("market_url", server.url() + market.get("market_url").getAsString());
            market.addProperty("system_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return market;
        });
    }
}
