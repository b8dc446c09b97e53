package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Random;

/**
 * Endpoints of com.zalretor.login.api.LoginApi: SMS code, phone login (also binding a phone to a
 * WeChat account), WeChat (third-party) login, phone check before binding, and the profile step.
 * Users are keyed by phone (seeded from data/users.json); a code is good once, for the phone it was
 * issued to; the profile step updates the user who logged in last (the client's session).
 */
final class LoginApiHandler {
    private static final Random RANDOM = new Random();

    static void register(BackendServer s) {
        s.api("api/user/get_captcha/", (server, path, body) -> {
            String phone = string(parse(body), "phone");
            if (!phone.matches("1\\d{10}")) {
                throw new BackendServer.ApiError("U0003", "手机号错误");
            }
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            table(server, "captchas").addProperty(phone, code);
            return new JsonObject();
        });
        s.api("api/user/login_phone/", (server, path, body) -> {
            JsonObject req = parse(body);
            String phone = string(req, "phone");
            JsonObject captchas = table(server, "captchas");
            if (!captchas.has(phone) || !captchas.get(phone).getAsString().equals(string(req, "code"))) {
                throw new BackendServer.ApiError("U0004", "验证码错误");
            }
            captchas.remove(phone);
            JsonObject users = table(server, "users");
            String openId = string(req, "open_id");
            JsonObject user = users.has(phone) ? users.getAsJsonObject(phone) : null;
            if (!openId.isEmpty()) {
                String key = keyOf(users, openId);
                if (user != null && !phone.equals(key)) {
                    throw new BackendServer.ApiError("U0010", "手机已注册");
                }
                user = key != null ? users.remove(key).getAsJsonObject() : newUser(users, phone);
                user.addProperty("phone", phone);
                user.addProperty("open_id", openId);
                users.add(phone, user);
            } else if (user == null) {
                user = newUser(users, phone);
                users.add(phone, user);
            }
            table(server, "session").addProperty("phone", phone);
            return user;
        });
        s.api("api/user/validate_phone/", (server, path, body) -> {
            if (table(server, "users").has(string(parse(body), "phone"))) {
                throw new BackendServer.ApiError("U0010", "手机已注册");
            }
            return new JsonObject();
        });
        s.api("api/user/login_3rd/", (server, path, body) -> {
            JsonObject req = parse(body);
            String openId = string(req, "open_id");
            if (openId.isEmpty() || string(req, "access_token").isEmpty()) {
                throw new BackendServer.ApiError("P0001", "授权失败");
            }
            JsonObject users = table(server, "users");
            String key = keyOf(users, openId);
            if (key == null) {
                key = "wx:" + openId;
                JsonObject user = newUser(users, "");
                user.addProperty("open_id", openId);
                users.add(key, user);
            }
            table(server, "session").addProperty("phone", key);
            return users.get(key);
        });
        s.api("api/user_info/update_user_sex/", (server, path, body) -> {
            JsonObject req = parse(body);
            String key = string(table(server, "session"), "phone");
            JsonObject users = table(server, "users");
            if (!users.has(key)) {
                throw new BackendServer.ApiError("U0005", "need relogin!");
            }
            JsonObject user = users.getAsJsonObject(key);
            user.add("sex", req.get("sex"));
            user.add("age_group", req.get("age_group"));
            if (!string(req, "nick_name").isEmpty()) {
                user.add("nick_name", req.get("nick_name"));
            }
            user.addProperty("need_update_user_profile", 0);
            return new JsonObject();
        });
    }

    private static JsonObject newUser(JsonObject users, String phone) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", 10001 + users.size());
        user.addProperty("nick_name", "用户" + (phone.length() > 4 ? phone.substring(phone.length() - 4) : users.size()));
        user.addProperty("phone", phone);
        user.addProperty("sex", 0);
        user.addProperty("need_update_user_profile", 1);
        user.addProperty("user_icon", "");
        for (String count : new String[] {"focus_count", "followers_count", "userFlowerCount", "videoCount"}) {
            user.addProperty(count, 0);
        }
        return user;
    }

    private static String keyOf(JsonObject users, String openId) {
        for (Map.Entry<String, JsonElement> e : users.entrySet()) {
            if (openId.equals(string(e.getValue().getAsJsonObject(), "open_id"))) {
                return e.getKey();
            }
        }
        return null;
    }

    private static JsonObject table(BackendServer server, String name) {
        return (JsonObject) server.store.computeIfAbsent(name, k -> new JsonObject());
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject parse(String body) {
        return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }
}
