package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The endpoints of com.lorvidor.lazymelon.pip.api.ChatRoomApi that group management calls (issue 11),
 * over the groups of data/chat_groups.json: the creator dismisses a group (it is gone), a member
 * quits it (the member leaves its "members"). An unknown group, or a dismiss by anyone but the
 * creator, is refused.
 */
final class ChatRoomApiGroupsHandler {
    static void register(BackendServer s) {
        s.api("api/chatroom/close_topic/", (server, path, body) -> {
            JsonObject group = group(server, body);
            if (!group.get("create_user_id").getAsString().equals(uid(server))) {
                throw new BackendServer.ApiError("G0002", "not the group's creator");
            }
            groups(server).remove(group.get("group_id").getAsString());
            return new JsonObject();
        });
        s.api("api/chatroom/quit_room/", (server, path, body) -> {
            JsonArray members = group(server, body).getAsJsonArray("members");
            members.remove(new com.google.gson.JsonPrimitive(uid(server)));
            return new JsonObject();
        });
    }

    private static JsonObject groups(BackendServer server) {
        return server.store.get("chat_groups").getAsJsonObject();
    }

    private static JsonObject group(BackendServer server, String body) throws BackendServer.ApiError {
        JsonElement id = JsonParser.parseString(body).getAsJsonObject().get("group_id");
        if (id == null || !groups(server).has(id.getAsString())) {
            throw new BackendServer.ApiError("G0001", "no such group");
        }
        return groups(server).getAsJsonObject(id.getAsString());
    }

    /** The signed-in user's uid (users.json, by the session's phone). */
    private static String uid(BackendServer server) throws BackendServer.ApiError {
        JsonObject session = (JsonObject) server.store.get("session");
        if (session == null || !session.has("phone")) {
            throw new BackendServer.ApiError("U0001", "请先登录");
        }
        return server.store.get("users").getAsJsonObject()
            .getAsJsonObject(session.get("phone").getAsString()).get("uid").getAsString();
    }
}
