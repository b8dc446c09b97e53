package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The endpoints of com.lorvidor.lazymelon.pip.api.ChatRoomApi that a copied campaign calls at start
 * (push2/ClipCampaignLoader): the shared group with its sharer (data/chat_groups.json,
 * data/users.json) and an invite code's group and inviter (data/invite_codes.json). An unknown group,
 * user or code is refused.
 */
final class ChatRoomApiClipboardHandler {
    static void register(BackendServer s) {
        s.api("api/chatroom/get_share_group_info/", (server, path, body) -> {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            JsonObject group = group(server, req.get("group_id"));
            JsonObject user = user(server, req.get("user_id"));
            JsonObject rsp = new JsonObject();
            rsp.add("group_id", group.get("group_id"));
            rsp.add("group_name", group.get("title"));
            rsp.addProperty("total_user_cnt", group.getAsJsonArray("members").size());
            rsp.addProperty("user_id", user.get("uid").getAsString());
            rsp.add("nick_name", user.get("nick_name"));
            rsp.add("user_icon", user.get("user_icon"));
            return rsp;
        });
        s.api("api/chatroom/invite_match/invite_code/info/", (server, path, body) -> {
            JsonElement code = JsonParser.parseString(body).getAsJsonObject().get("invite_code");
            JsonObject codes = server.store.get("invite_codes").getAsJsonObject();
            if (code == null || !codes.has(code.getAsString())) {
                throw new BackendServer.ApiError("G0003", "no such invite code");
            }
            JsonObject invite = codes.getAsJsonObject(code.getAsString());
            JsonObject group = group(server, invite.get("group_id"));
            JsonObject user = user(server, invite.get("uid"));
            JsonObject inviter = new JsonObject();
            inviter.add("uid", user.get("uid"));
            inviter.add("nick_name", user.get("nick_name"));
            inviter.add("user_icon", user.get("user_icon"));
            JsonObject rsp = new JsonObject();
            rsp.add("group_id", group.get("group_id"));
            rsp.add("invite_info", inviter);
            return rsp;
        });
    }

    private static JsonObject group(BackendServer server, JsonElement id) throws BackendServer.ApiError {
        JsonObject groups = server.store.get("chat_groups").getAsJsonObject();
        if (id == null || !groups.has(id.getAsString())) {
            throw new BackendServer.ApiError("G0001", "no such group");
        }
        return groups.getAsJsonObject(id.getAsString());
    }

    private static JsonObject user(BackendServer server, JsonElement uid) throws BackendServer.ApiError {
        for (java.util.Map.Entry<String, JsonElement> e : server.store.get("users").getAsJsonObject().entrySet()) {
            if (uid != null && e.getValue().getAsJsonObject().get("uid").getAsString().equals(uid.getAsString())) {
                return e.getValue().getAsJsonObject();
            }
        }
        throw new BackendServer.ApiError("U0002", "no such user");
    }
}
