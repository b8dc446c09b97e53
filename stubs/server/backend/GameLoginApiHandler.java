package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;

/**
 * Endpoints of the game's com.zalretor.android.jarvis.login.domain.usecase.LoginApi (a plain game
 * server): an SMS code to a phone (kept here in place of a text message), login with that code (a new
 * phone gets a new player), WeChat login (no WeChat accounts here: refused), a player's game profile.
 * The game answers in the envelope {"code","msg","time","data":{...}}; the logged-in player is the
 * one this device's token names.
 */
final class GameLoginApiHandler {
    static void register(BackendServer s) {
        s.fields("verify/captcha/send/", (server, f) -> {
            String phone = f.getOrDefault("phone", "");
            if (!phone.matches("1\\d{10}")) {
                return envelope("A1001", "手机号格式不正确", null);
            }
            game(server).getAsJsonObject("captchas").addProperty(phone, String.format("%04d", new Random().nextInt(10000)));
            return envelope("A0000", "ok", new JsonObject());
        });
        s.fields("account/auth/login_phone/", (server, f) -> {
            String phone = f.getOrDefault("phone", "");
            JsonObject captchas = game(server).getAsJsonObject("captchas");
            if (!captchas.has(phone) || !captchas.get(phone).getAsString().equals(f.get("captcha"))) {
                return envelope("A1002", "验证码错误", null);
            }
            captchas.remove(phone);
            JsonObject player = byPhone(server, phone);
            long uid = player.get("uid").getAsLong();
            game(server).addProperty("current_uid", uid);
            if (f.containsKey("token")) {
                game(server).getAsJsonObject("tokens").addProperty(f.get("token"), uid);
            }
            JsonObject record = new JsonObject();
            record.addProperty("uid", uid);
            return envelope("A0000", "ok", wrap(record));
        });
        s.fields("account/open/weixin/login/", (server, f) -> envelope("A1003", "微信登录不可用", null));
        s.fields("dragon/user/detail/", (server, f) -> {
            JsonObject p = player(server, Long.parseLong(f.getOrDefault("uid", "0")));
            if (p == null) {
                return envelope("A1004", "用户不存在", null);
            }
            JsonObject info = new JsonObject();
            info.addProperty("uid", p.get("uid").getAsLong());
            info.addProperty("nickname", p.get("screen_name").getAsString());
            info.addProperty("avatar_url", p.get("avatar").getAsString());
            info.addProperty("score", p.get("total_coin").getAsInt());
            info.addProperty("round_count", p.get("round_count").getAsInt());
            info.addProperty("respond_count", p.get("answer_cnt").getAsInt());
            info.addProperty("correct_count", p.get("right_cnt").getAsInt());
            return envelope("A0000", "ok", wrap(info));
        });
    }

    /** The game's store, seeded from data/game.json. */
    static JsonObject game(BackendServer server) {
        JsonObject game = server.store.get("game").getAsJsonObject();
        for (String key : new String[]{"captchas", "tokens"}) {
            if (!game.has(key)) game.add(key, new JsonObject());
        }
        return game;
    }

    static JsonObject player(BackendServer server, long uid) {
        for (JsonElement e : game(server).getAsJsonArray("players")) {
            if (e.getAsJsonObject().get("uid").getAsLong() == uid) return e.getAsJsonObject();
        }
        return null;
    }

    /** The player a request comes from: the one its token was given to at login; none without one. */
    static JsonObject caller(BackendServer server, Map<String, String> f) throws BackendServer.ApiError {
        JsonObject game = game(server);
        String token = f.get("token");
        JsonElement uid = token != null ? game.getAsJsonObject("tokens").get(token) : null;
        if (uid == null) {
            throw new BackendServer.ApiError("A1005", "未登录");
        }
        return player(server, uid.getAsLong());
    }

    private static JsonObject byPhone(BackendServer server, String phone) {
        JsonObject game = game(server);
        for (JsonElement e : game.getAsJsonArray("players")) {
            if (phone.equals(e.getAsJsonObject().get("phone").getAsString())) return e.getAsJsonObject();
        }
        long uid = game.get("next_uid").getAsLong();
        game.addProperty("next_uid", uid + 1);
        JsonObject p = new JsonObject();
        p.addProperty("uid", uid);
        p.addProperty("phone", phone);
        p.addProperty("screen_name", "玩家" + phone.substring(phone.length() - 4));
        p.addProperty("avatar", "");
        p.addProperty("city_name", "");
        for (String key : new String[]{"total_coin", "answer_cnt", "right_cnt", "round_count"}) {
            p.addProperty(key, 0);
        }
        game.getAsJsonArray("players").add(p);
        return p;
    }

    private static JsonObject wrap(JsonObject record) {
        JsonObject data = new JsonObject();
        data.add("record", record);
        return data;
    }

    static JsonObject envelope(String code, String msg, JsonObject data) {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("code", code);
        rsp.addProperty("msg", msg);
        rsp.addProperty("time", System.currentTimeMillis() / 1000);
        if (data != null) rsp.add("data", data);
        return rsp;
    }
}
