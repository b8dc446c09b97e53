package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;

/**
 * Endpoints of com.lorvidor.lazymelon.pip.api.ApiService: config (and the splash picture it may name), device add, device info (IMEI)
 * update, latest version, push token and push switch, the user's own info.
 */
final class ApiServiceHandler {
    static void register(BackendServer s) {
        s.api("api/config/get/", (server, path, body) -> server.store.get("config"));
        // the splash picture a config's "splash" may name (a placeholder, data/splash.png)
        s.files("media/splash", name -> {
            try {
                return "splash.png".equals(name) ? java.nio.file.Files.readAllBytes(BackendServer.DATA.resolve(name)) : null;
            } catch (java.io.IOException e) {
                return null;
            }
        });
        s.api("api/device/add/", (server, path, body) -> {
            JsonObject req = parse(body);
            if (!req.has("udid")) {
                throw new BackendServer.ApiError("P0001", "udid missing");
            }
            JsonObject devices = device(server);
            // the token the device was issued (TokenApiHandler) stays its own
            String udid = req.get("udid").getAsString();
            if (devices.has(udid) && devices.getAsJsonObject(udid).has("token")) {
                req.add("token", devices.getAsJsonObject(udid).get("token"));
            }
            devices.add(udid, req);
            return new JsonObject();
        });
        s.api("api/device/update_device_info/", (server, path, body) -> {
            JsonObject req = parse(body);
            JsonObject devices = device(server);
            String udid = req.has("udid") ? req.get("udid").getAsString() : "";
            if (!devices.has(udid)) {
                throw new BackendServer.ApiError("P0001", "unknown device");
            }
            devices.getAsJsonObject(udid).add("imei", req.get("imei"));
            return new JsonObject();
        });
        s.api("api/app_version/get_latest/", (server, path, body) -> server.store.get("latest"));
        // push: the device's push token and the user's push switch ("1" on, the default)
        s.api("api/device/update_push_info/", (server, path, body) -> {
            server.store.put("push_info", parse(body));
            return new JsonObject();
        });
        s.api("api/push/set_push_switch/", (server, path, body) -> {
            String status = parse(body).has("status") ? parse(body).get("status").getAsString() : "";
            if (!"0".equals(status) && !"1".equals(status)) {
                throw new BackendServer.ApiError("P0001", "bad status");
            }
            server.store.put("push_switch", new com.google.gson.JsonPrimitive(status));
            return new JsonObject();
        });
        s.api("api/push/get_push_switch/", (server, path, body) -> {
            JsonObject rsp = new JsonObject();
            rsp.add("res_status", server.store.getOrDefault("push_switch", new com.google.gson.JsonPrimitive("1")));
            return rsp;
        });
        // the main screen: the user's own info, the signed-in user's record over the guest's (its avatar as UserInfo's icon)
        s.api("api/user/get_user_info/", (server, path, body) -> {
            JsonObject info = server.store.get("user_info").getAsJsonObject().deepCopy();
            if (UserApiHandler.me(server) != 0) {
                JsonObject user = UserApiHandler.user(server, UserApiHandler.me(server));
                user.entrySet().forEach(e -> info.add(e.getKey(), e.getValue()));
                info.add("icon", user.get("user_icon"));
            }
            return info;
        });
        registerMine(s);
        ApiServiceCommentHandler.register(s);
    }

    private static JsonObject device(BackendServer server) {
        return (JsonObject) server.store.computeIfAbsent("devices", k -> new JsonObject());
    }

    static JsonObject parse(String body) {
        return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    /** The mine part: follow and its status, nickname, avatar, flowers, earnings, own, liked and deleted videos (the sex is LoginApiHandler's). */
    private static void registerMine(BackendServer s) {
        // one follow store for every caller: FollowRequest, the profile page and the square's menu send focus_uid and
        // is_follow, the bar search's FollowUserReq user_id and follow
        s.api("api/user/follow/", (server, path, body) -> {
            JsonObject req = parse(body);
            long me = UserApiHandler.me(server);
            boolean focus = req.has("focus_uid");
            long other = req.get(focus ? "focus_uid" : "user_id").getAsLong();
            UserApiHandler.user(server, other);
            if (other == me) {
                throw new BackendServer.ApiError("U0002", "不能关注自己");
            }
            JsonObject follows = UserApiHandler.mine(server).getAsJsonObject("follows");
            JsonArray list = follows.has(String.valueOf(me)) ? follows.getAsJsonArray(String.valueOf(me)) : new JsonArray();
            follows.add(String.valueOf(me), list);
            JsonPrimitive id = new JsonPrimitive(other);
            boolean follow = req.get(focus ? "is_follow" : "follow").getAsBoolean();
            if (follow != list.contains(id)) {
                if (follow) list.add(id); else list.remove(id);
                JsonObject user = UserApiHandler.user(server, other);
                user.addProperty("followers_count", user.get("followers_count").getAsLong() + (follow ? 1 : -1));
                JsonObject self = UserApiHandler.user(server, me);
                self.addProperty("focus_count", self.get("focus_count").getAsLong() + (follow ? 1 : -1));
            }
            // the square's FollowResp ("True"/"False")
            JsonObject rsp = new JsonObject();
            rsp.addProperty("is_follow", follow ? "True" : "False");
            rsp.addProperty("focus_uid", String.valueOf(other));
            return rsp;
        });
        // the square's menu: FollowStatusResp ("1"/"0")
        s.api("api/user/follow_status/", (server, path, body) -> {
            long other = parse(body).get("focus_uid").getAsLong();
            JsonObject rsp = new JsonObject();
            rsp.addProperty("is_follow", UserApiHandler.follows(server, UserApiHandler.me(server), other) ? "1" : "0");
            rsp.addProperty("focus_uid", String.valueOf(other));
            return rsp;
        });
        s.api("api/user_info/change_nick_name/", (server, path, body) -> {
            String nick = parse(body).has("nick_name") ? parse(body).get("nick_name").getAsString().trim() : "";
            if (nick.isEmpty() || nick.length() > 16) {
                throw new BackendServer.ApiError("U0003", "昵称需为1到16个字");
            }
            UserApiHandler.user(server, UserApiHandler.me(server)).addProperty("nick_name", nick);
            return new JsonObject();
        });
        // the avatar upload (multipart: token, icon, data), sent to the upload host over TLS: the image is kept and
        // served under media/icon, its URL becomes the user's icon and is answered in the uploader's encrypted envelope
        s.fields("api/user_info/change_icon/", (server, fields) -> {
            String body = fields.getOrDefault("multipart", "");
            String token = ApiServiceUgcHandler.part(body, "token");
            String udid = ApiServiceUgcHandler.udid(server, token);
            int head = body.indexOf("name=\"icon\"");
            if (udid == null || head < 0) {
                throw new BackendServer.ApiError("U0005", udid == null ? "bad token" : "没有图片");
            }
            int start = body.indexOf("\r\n\r\n", head) + 4;
            String image = body.substring(start, body.indexOf("\r\n" + body.substring(0, body.indexOf("\r\n")), start));
            long me = UserApiHandler.me(server);
            JsonObject icons = (JsonObject) server.store.computeIfAbsent("icons", k -> new JsonObject());
            String name = me + "_" + (icons.size() + 1) + ".jpg";
            icons.addProperty(name, image);
            String url = server.url() + "media/icon/" + name;
            UserApiHandler.user(server, me).addProperty("user_icon", url);
            return ApiServiceUgcHandler.uploadAnswer(token, udid, new com.google.gson.JsonPrimitive("{\"icon_url\":\"" + url + "\"}"));
        });
        s.files("media/icon", name -> {
            JsonElement icon = ((JsonObject) s.store.getOrDefault("icons", new JsonObject())).get(name);
            return icon == null ? null : icon.getAsString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        });
        s.api("api/user_info/get_expert_data/", (server, path, body) -> {
            JsonElement expert = UserApiHandler.mine(server).getAsJsonObject("expert").get(String.valueOf(UserApiHandler.me(server)));
            return expert != null ? expert : new JsonObject();
        });
        s.api("api/user_info/get_user_flower_info/", (server, path, body) -> {
            JsonElement flowers = UserApiHandler.mine(server).getAsJsonObject("flowers").get(parse(body).get("uid").getAsString());
            return flowers != null ? flowers : new JsonObject();
        });
        s.api("api/video/get/by_user/", (server, path, body) -> {
            JsonObject req = parse(body);
            long me = UserApiHandler.me(server);
            long after = req.has("last_vid") && !req.get("last_vid").isJsonNull() ? req.get("last_vid").getAsLong() : 0;
            java.util.List<JsonObject> own = new java.util.ArrayList<>();
            for (JsonElement v : UserApiHandler.mine(server).getAsJsonArray("videos")) {
                JsonObject video = v.getAsJsonObject();
                if (video.get("authorId").getAsLong() == me && (after == 0 || video.get("vid").getAsLong() < after)) {
                    own.add(video);
                }
            }
            // newest first; the next page starts below the last vid shown
            own.sort((a, b) -> Long.compare(b.get("vid").getAsLong(), a.get("vid").getAsLong()));
            JsonArray page = new JsonArray();
            own.stream().limit(req.get("count").getAsInt()).map(v -> FeedApiHandler.withHost(server, v)).forEach(page::add);
            return page;
        });
        s.api("api/video/get/favorite/", (server, path, body) -> {
            JsonObject req = parse(body);
            long before = req.has("operation_time") ? req.get("operation_time").getAsLong() : Long.MAX_VALUE;
            JsonElement liked = UserApiHandler.mine(server).getAsJsonObject("favorites").get(String.valueOf(UserApiHandler.me(server)));
            JsonArray page = new JsonArray();
            for (JsonElement f : liked == null ? new JsonArray() : liked.getAsJsonArray()) {
                long time = f.getAsJsonObject().get("operationTime").getAsLong();
                JsonObject video = liked(server, f.getAsJsonObject().get("vid").getAsLong());
                if (video != null && time < before && page.size() < req.get("count").getAsInt()) {
                    JsonObject item = video.deepCopy();
                    item.addProperty("operationTime", time);
                    page.add(item);
                }
            }
            return page;
        });
        s.api("api/video/delete/", (server, path, body) -> {
            JsonObject video = video(server, parse(body).get("vid").getAsLong());
            if (video == null || video.get("authorId").getAsLong() != UserApiHandler.me(server)) {
                throw new BackendServer.ApiError("V0001", "视频不存在");
            }
            UserApiHandler.mine(server).getAsJsonArray("videos").remove(video);
            JsonObject self = UserApiHandler.user(server, UserApiHandler.me(server));
            self.addProperty("videoCount", self.get("videoCount").getAsLong() - 1);
            return new JsonObject();
        });
    }

    /** A liked video: a user's own or a feed video (its files on this host); null once gone. */
    private static JsonObject liked(BackendServer server, long vid) {
        JsonObject own = video(server, vid);
        if (own != null) {
            return FeedApiHandler.withHost(server, own);
        }
        for (JsonElement v : FeedApiHandler.videos(server)) {
            if (v.getAsJsonObject().get("vid").getAsLong() == vid) {
                return FeedApiHandler.withHost(server, v.getAsJsonObject());
            }
        }
        return null;
    }

    private static JsonObject video(BackendServer server, long vid) {
        for (JsonElement v : UserApiHandler.mine(server).getAsJsonArray("videos")) {
            if (v.getAsJsonObject().get("vid").getAsLong() == vid) {
                return v.getAsJsonObject();
            }
        }
        return null;
    }
}
