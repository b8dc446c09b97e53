package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The endpoints of com.lorvidor.lazymelon.pip.api.ChatRoomApi that the private chat calls:
 * the content check (a text holding a word of the seeded "blocked_words" is refused), sending a
 * message (kept in "private_msgs"; refused with error_code 1 while the sender bans the peer, see
 * ApiServicePrivateChatHandler; a kept message is pushed ("chat", V8:Msg) to the peer's devices), the
 * history of one conversation (is_banned 1 while the user is in the store's "muted" uids), and closing the chat with a peer (disposeChat). A group message
 * (conversation_type "chatgroup", t_uid the group) and a group's history ("group_id") go to
 * ChatRoomApiGroupChatHandler, which shares these two paths.
 */
final class ChatRoomApiPrivateChatHandler {
    static void register(BackendServer s) {
        s.api("api/private_chat/dispose/", (server, path, body) -> new JsonObject());
        s.api("api/chatroom/content_security/", (server, path, body) -> {
            String content = req(body).has("content") ? req(body).get("content").getAsString() : "";
            JsonObject rsp = new JsonObject();
            rsp.addProperty("is_secured", 1);
            for (JsonElement word : (JsonArray) server.store.getOrDefault("blocked_words", new JsonArray())) {
                if (content.contains(word.getAsString())) {
                    rsp.addProperty("is_secured", 0);
                }
            }
            return rsp;
        });
        s.api("api/interactive/chatroom/message/send/", (server, path, body) -> {
            JsonObject req = req(body);
            if (req.has("conversation_type") && "chatgroup".equals(req.get("conversation_type").getAsString())) {
                return ChatRoomApiGroupChatHandler.send(server, req);
            }
            String from = uid(server);
            String to = tUid(req);
            JsonObject rsp = new JsonObject();
            JsonArray bans = (JsonArray) server.store.getOrDefault("private_bans", new JsonArray());
            if (bans.contains(new com.google.gson.JsonPrimitive(to)) || bans.contains(new com.google.gson.JsonPrimitive(Long.parseLong(to)))) {
                rsp.addProperty("error_code", 1);
                rsp.addProperty("error_msg", "你已屏蔽对方，无法发送");
                return rsp;
            }
            JsonArray msgs = msgs(server);
            JsonObject msg = new JsonObject();
            msg.addProperty("msg_id", "pm" + (msgs.size() + 1));
            msg.add("content_type", req.get("content_type"));
            msg.add("content", req.get("content"));
            msg.add("from", withId(from));
            msg.add("to", withId(to));
            msg.addProperty("send_time", System.currentTimeMillis());
            msgs.add(msg);
            JsonArray batch = new JsonArray();
            batch.add(msg);
            MQTTReqHandler.push(server, java.util.Collections.singletonList(to), "chat", "V8:Msg", batch);
            rsp.addProperty("error_code", 0);
            rsp.add("msg", msg);
            return rsp;
        });
        s.api("api/chatroom/history_list/", (server, path, body) -> {
            if (req(body).has("group_id")) {
                return ChatRoomApiGroupChatHandler.history(server, req(body));
            }
            String me = uid(server);
            String peer = tUid(req(body));
            JsonArray list = new JsonArray();
            for (JsonElement e : msgs(server)) {
                JsonObject m = e.getAsJsonObject();
                String from = m.getAsJsonObject("from").get("id").getAsString();
                String to = m.getAsJsonObject("to").get("id").getAsString();
                if ((from.equals(me) && to.equals(peer)) || (from.equals(peer) && to.equals(me))) {
                    list.add(m);
                }
            }
            JsonObject rsp = new JsonObject();
            rsp.add("msg_list", list);
            rsp.addProperty("is_banned", ((JsonArray) server.store.getOrDefault("muted", new JsonArray())).contains(new com.google.gson.JsonPrimitive(me)) ? 1 : 0);
            return rsp;
        });
    }

    static JsonObject req(String body) {
        return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private static String tUid(JsonObject req) throws BackendServer.ApiError {
        if (!req.has("t_uid")) {
            throw new BackendServer.ApiError("P0002", "no t_uid");
        }
        return req.get("t_uid").getAsString();
    }

    static JsonObject withId(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private static JsonArray msgs(BackendServer server) {
        return (JsonArray) server.store.computeIfAbsent("private_msgs", k -> new JsonArray());
    }

    /** The signed-in user's uid (users.json, by the session's phone). */
    static String uid(BackendServer server) throws BackendServer.ApiError {
        JsonObject session = (JsonObject) server.store.get("session");
        if (session == null || !session.has("phone")) {
            throw new BackendServer.ApiError("U0001", "请先登录");
        }
        return server.store.get("users").getAsJsonObject()
            .getAsJsonObject(session.get("phone").getAsString()).get("uid").getAsString();
    }
}
