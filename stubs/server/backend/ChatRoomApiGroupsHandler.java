package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The endpoints of com.lorvidor.lazymelon.pip.api.ChatRoomApi that the group list and group management
 * call, over the groups of data/chat_groups.json and the tabs, banners and like counts of
 * data/group_list.json: a tab's groups, a random group to join (one the user is not in; any for a signed-out device), a new group
 * on a topic; the creator dismisses a group (it is gone), a member quits it (the member leaves its
 * "members"). An unknown group, an empty topic, or a dismiss by anyone but the creator, is refused.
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
        s.api("api/interactive/chatroom/classify_list/", (server, path, body) -> {
            JsonObject list = server.store.get("group_list").getAsJsonObject();
            JsonElement tab = JsonParser.parseString(body).getAsJsonObject().get("tab_id");
            String tabId = tab == null || tab.getAsString().isEmpty()
                ? list.getAsJsonArray("tabs").get(0).getAsJsonObject().get("tab_id").getAsString() : tab.getAsString();
            JsonArray items = new JsonArray();
            for (java.util.Map.Entry<String, JsonElement> e : groups(server).entrySet()) {
                JsonObject g = e.getValue().getAsJsonObject();
                if (tabId.equals(g.has("tab_id") ? g.get("tab_id").getAsString() : "")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("item_type", 1);
                    item.add("item_info", info(g));
                    items.add(item);
                }
            }
            JsonObject rsp = new JsonObject();
            rsp.add("tabs", list.get("tabs"));
            rsp.add("group_list", items);
            return rsp;
        });
        s.api("api/group/topbanners/", (server, path, body) -> {
            JsonObject rsp = new JsonObject();
            rsp.add("banners", server.store.get("group_list").getAsJsonObject().get("banners"));
            return rsp;
        });
        s.api("api/chatroom/get_group_by_heart/", (server, path, body) -> {
            String uid = ChatRoomApiGroupChatHandler.member(server);
            for (java.util.Map.Entry<String, JsonElement> e : groups(server).entrySet()) {
                JsonObject g = e.getValue().getAsJsonObject();
                if (uid == null || !g.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(uid))) {
                    JsonObject rsp = new JsonObject();
                    rsp.add("group_infos", info(g));
                    return rsp;
                }
            }
            throw new BackendServer.ApiError("G0003", "no group to join");
        });
        s.api("api/chatroom/group_like_num/", (server, path, body) -> {
            JsonObject likes = server.store.get("group_list").getAsJsonObject().getAsJsonObject("like_num");
            String uid = uid(server);
            JsonObject rsp = new JsonObject();
            rsp.addProperty("like_num", likes.has(uid) ? likes.get(uid).getAsLong() : 0);
            return rsp;
        });
        s.api("api/chatroom/create_topic/", (server, path, body) -> {
            JsonElement text = JsonParser.parseString(body).getAsJsonObject().get("text");
            if (text == null || text.getAsString().trim().isEmpty()) {
                throw new BackendServer.ApiError("G0004", "请先写下话题");
            }
            String uid = uid(server);
            int id = 1001 + groups(server).size();
            while (groups(server).has("g" + id)) {
                id++;
            }
            JsonObject g = new JsonObject();
            g.addProperty("group_id", "g" + id);
            g.addProperty("id", id);
            g.addProperty("create_user_id", uid);
            g.addProperty("title", text.getAsString().trim());
            JsonArray members = new JsonArray();
            members.add(uid);
            g.add("members", members);
            g.addProperty("tab_id", server.store.get("group_list").getAsJsonObject().getAsJsonArray("tabs")
                .get(0).getAsJsonObject().get("tab_id").getAsString());
            JsonObject topic = new JsonObject();
            topic.addProperty("text", text.getAsString().trim());
            g.add("topic", topic);
            groups(server).add("g" + id, g);
            return info(g);
        });
        BackendServer.Handler quit = (server, path, body) -> {
            JsonArray members = group(server, body).getAsJsonArray("members");
            members.remove(new com.google.gson.JsonPrimitive(uid(server)));
            return new JsonObject();
        };
        s.api("api/chatroom/quit_room/", quit);
        // the same on the MQTT channel (ChatManagerMQTT.quitRoom)
        s.api("api/interactive/chatroom/user/leave/", quit);
    }

    /** A group as the list shows it (ChatGroup.GroupInfosBean), on the MQTT channel as its page says. */
    private static JsonObject info(JsonObject g) {
        JsonObject info = new JsonObject();
        info.add("group_id", g.get("group_id"));
        info.add("id", g.get("id"));
        info.add("group_name", g.get("title"));
        info.add("create_user_id", g.get("create_user_id"));
        info.add("topic", g.has("topic") ? g.get("topic") : new JsonObject());
        info.addProperty("use_v8im", 1);
        return info;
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
