package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Endpoints of com.lorvidor.lazymelon.pip.api.UserApi: a user's profile by uid (ApiService.getUserById
 * is the same path). The users live in the "mine" data file; "me" is the signed-in user.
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
            rsp.addProperty("is_follow", follows(server, me(server), user.get("uid").getAsLong()) ? 1 : 0);
            return rsp;
        });
    }

    static JsonObject mine(BackendServer server) {
        return server.store.get("mine").getAsJsonObject();
    }

    static long me(BackendServer server) {
        return mine(server).get("me").getAsLong();
    }

    static JsonObject user(BackendServer server, long uid) throws BackendServer.ApiError {
        JsonElement user = mine(server).getAsJsonObject("users").get(String.valueOf(uid));
        if (user == null) {
            throw new BackendServer.ApiError("U0001", "用户不存在");
        }
        return user.getAsJsonObject();
    }

    static boolean follows(BackendServer server, long uid, long other) {
        JsonElement list = mine(server).getAsJsonObject("follows").get(String.valueOf(uid));
        return list != null && list.getAsJsonArray().contains(new com.google.gson.JsonPrimitive(other));
    }
}
