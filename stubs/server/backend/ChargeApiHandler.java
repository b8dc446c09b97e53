package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Endpoints of com.zalretor.charge.network.ChargeApi (seeded from data/gift.json): the products, the
 * balance, creating a deposit order for a product, and its payment parameters for WeChat pay (an object)
 * or Alipay (an order string). No payment is ever made here, so confirming a deposit leaves the balance
 * as it was. An unknown order is refused.
 */
final class ChargeApiHandler {
    static void register(BackendServer s) {
        s.api("api/live/money/products/", (server, path, body) -> {
            JsonObject resp = new JsonObject();
            resp.add("products", GiftApiHandler.data(server).get("products"));
            resp.add("special_product", GiftApiHandler.data(server).get("special_product"));
            return resp;
        });
        s.api("api/live/money/balance/", (server, path, body) -> GiftApiHandler.balance(server));
        s.api("api/live/money/deposit/confirm/", (server, path, body) -> GiftApiHandler.balance(server));
        s.api("api/live/money/deposit/create/", (server, path, body) -> {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            JsonObject orders = orders(server);
            String orderId = "order" + (orders.size() + 1);
            orders.add(orderId, req);
            JsonObject order = new JsonObject();
            order.addProperty("order_id", orderId);
            return order;
        });
        s.api("api/live/money/pay/", (server, path, body) -> {
            String orderId = order(server, body);
            JsonObject params = new JsonObject();
            params.addProperty("appid", "wx_stand_in");
            params.addProperty("partnerid", "stand_in");
            params.addProperty("prepayid", orderId);
            params.addProperty("package", "Sign=WXPay");
            params.addProperty("noncestr", orderId);
            params.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            params.addProperty("sign", "unsigned");
            return record(params);
        });
        s.api("api/live/money/pay_v2/", (server, path, body) ->
                record(new com.google.gson.JsonPrimitive("out_trade_no=" + order(server, body))));
    }

    private static JsonObject orders(BackendServer server) {
        return (JsonObject) server.store.computeIfAbsent("charge_orders", k -> new JsonObject());
    }

    private static String order(BackendServer server, String body) throws BackendServer.ApiError {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        String orderId = req.has("order_id") ? req.get("order_id").getAsString() : "";
        if (!orders(server).has(orderId)) {
            throw new BackendServer.ApiError("P0001", "no such order");
        }
        return orderId;
    }

    private static JsonObject record(com.google.gson.JsonElement payParams) {
        JsonObject record = new JsonObject();
        record.add("pay_params", payParams);
        JsonObject resp = new JsonObject();
        resp.add("record", record);
        return resp;
    }
}
