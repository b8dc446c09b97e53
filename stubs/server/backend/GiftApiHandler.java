package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Endpoints of com.zalretor.gift.network.api.GiftApi (seeded from data/gift.json): the gift list with its
 * send counts, sending a gift (paid from the free bag first, else from the balance; a balance too small is
 * refused with W0001; the sender gains the cost as experience) and the sender's level.
 */
final class GiftApiHandler {
    static void register(BackendServer s) {
        s.api("api/live/opt/gifts/", (server, path, body) -> {
            JsonObject gifts = data(server);
            JsonObject resp = new JsonObject();
            resp.add("gift_list", gifts.get("gift_list"));
            resp.add("gift_count_items", gifts.get("gift_count_items"));
            resp.add("activity_text", gifts.get("activity_text"));
            return resp;
        });
        s.api("api/live/money/send_gift/", (server, path, body) -> {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            long giftId = req.get("gift_id").getAsLong();
            int count = req.get("gcnt").getAsInt();
            long cost = (long) gift(server, giftId).get("price").getAsInt() * count;
            JsonObject balance = balance(server);
            JsonObject bag = null;
            for (JsonElement b : balance.getAsJsonArray("bags")) {
                if (b.getAsJsonObject().get("gift_id").getAsLong() == giftId) {
                    bag = b.getAsJsonObject();
                }
            }
            if (bag != null && bag.get("count").getAsInt() >= count) {
                bag.addProperty("count", bag.get("count").getAsInt() - count);
            } else if (balance.get("vcoins").getAsLong() >= cost) {
                balance.addProperty("vcoins", balance.get("vcoins").getAsLong() - cost);
            } else {
                throw new BackendServer.ApiError("W0001", "余额不足，请先充值即可送礼～");
            }
            JsonObject level = data(server).getAsJsonObject("level");
            level.addProperty("cur_experience", level.get("cur_experience").getAsLong() + cost);
            level.addProperty("up_experience", Math.max(0, level.get("up_experience").getAsLong() - cost));
            return new JsonObject();
        });
        s.api("api/live/user_level/", (server, path, body) -> {
            JsonObject resp = new JsonObject();
            resp.add("level", data(server).get("level"));
            return resp;
        });
    }

    static JsonObject data(BackendServer server) {
        return server.store.get("gift").getAsJsonObject();
    }

    static JsonObject balance(BackendServer server) {
        return data(server).getAsJsonObject("balance");
    }

    private static JsonObject gift(BackendServer server, long giftId) throws BackendServer.ApiError {
        for (JsonElement g : data(server).getAsJsonArray("gift_list")) {
            if (g.getAsJsonObject().get("gift_id").getAsLong() == giftId) {
                return g.getAsJsonObject();
            }
        }
        throw new BackendServer.ApiError("P0001", "no such gift");
    }
}
