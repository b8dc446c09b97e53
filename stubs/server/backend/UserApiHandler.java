package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Endpoints of com.lorvidor.lazymelon.pip.api.UserApi: a user's profile by uid (ApiService.getUserById
 * is the same path). A user is one record of the "users" table (data/users.json, keyed by the login's phone, or
 * "wx:" and the open id; LoginApiHandler adds the new ones), named as the login answers it (nick_name, user_icon), with
 * the profile's counts; "me" is the session's (signed-in) user.
 */
final class UserApiHandler {
    static void register(BackendServer s) {
        s.api("api/user_info/get_user_by_id/", (server, path, body) -> {
            JsonObject req = ApiServiceHandler.parse(body);
            // AuthorInfoReq sends "uid"; the chats (PrivateModule, ChatGroupFuncFragment) send "user_id".
            String key = req.has("uid") ? "uid" : "user_id";
            if (!req.has(key)) {
                throw new BackendServer.ApiError("P0001", "uid missing");
            }
            JsonObject user = user(server, req.get(key).getAsLong());
            JsonObject rsp = user.deepCopy();
            // AuthorInfoRsp's names
            rsp.add("nickName", user.get("nick_name"));
            rsp.add("userIcon", user.get("user_icon"));
            rsp.addProperty("is_follow", follows(server, me(server), user.get("uid").getAsLong()) ? 1 : 0);
            return rsp;
        });
    }

    static JsonObject mine(BackendServer server) {
        return server.store.get("mine").getAsJsonObject();
    }

    /** The uid of the user the session's login names; 0 when no one is signed in. */
    static long me(BackendServer server) {
        JsonObject session = (JsonObject) server.store.get("session");
        JsonElement user = session == null || !session.has("phone") ? null
            : server.store.get("users").getAsJsonObject().get(session.get("phone").getAsString());
        return user == null ? 0 : user.getAsJsonObject().get("uid").getAsLong();
    }

    static JsonObject user(BackendServer server, long uid) throws BackendServer.ApiError {
        for (Map.Entry<String, JsonElement> e : server.store.get("users").getAsJsonObject().entrySet()) {
            if (e.getValue().getAsJsonObject().get("uid").getAsLong() == uid) {
                return e.getValue().getAsJsonObject();
            }
        }
        throw new BackendServer.ApiError("U0001", "用户不存在");
    }

    static boolean follows(BackendServer server, long uid, long other) {
        JsonElement list = mine(server).getAsJsonObject("follows").get(String.valueOf(uid));
        return list != null && list.getAsJsonArray().contains(new com.google.gson.JsonPrimitive(other));
    }
}
