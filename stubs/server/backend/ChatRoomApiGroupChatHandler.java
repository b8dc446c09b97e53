package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The endpoints of com.lorvidor.lazymelon.pip.api.ChatRoomApi that chatting in a group calls
 * over data/chat_groups.json: a group's page (its infos, on the MQTT channel, use_v8im
 * 1), the signed-in user's IM token, its configuration, joining (the user becomes a member; a signed-out device reads
 * the group as a guest) and leaving the room, and the group's
 * messages (kept in "group_msgs" by group): a member's message is in the next history every member
 * fetches, and is pushed ("chatgroup", V8:Msg) to the other members' devices; a non-member's
 * message, or one to an unknown group, is refused. A flower for a message (send_like) counts each
 * user once in the message's "likes". A red envelope of data/red_envelopes.json gives each user of its
 * group one of its shares, the same one again; none left, it answers 0 and a miss text. A reply to a
 * kept message is recorded in "group_replies"; the replies to a user's messages are given to that user
 * once, as unread (both messages as the app sent them). The group's creator is its admin, who may remove a
 * member (kick); anyone else is refused.
 */
final class ChatRoomApiGroupChatHandler {
    static void register(BackendServer s) {
        s.api("api/interactive/chatroom/get_info/", (server, path, body) -> {
            JsonObject g = group(server, ChatRoomApiPrivateChatHandler.req(body));
            JsonObject info = new JsonObject();
            info.add("group_id", g.get("group_id"));
            info.add("id", g.get("id"));
            info.add("group_name", g.get("title"));
            info.add("create_user_id", g.get("create_user_id"));
            info.add("topic", g.has("topic") ? g.get("topic") : new JsonObject());
            info.addProperty("use_v8im", 1);
            JsonObject share = new JsonObject();
            share.addProperty("share_url", "http://" + server.host() + "/group/" + g.get("group_id").getAsString());
            share.addProperty("share_friend_title", g.get("title").getAsString());
            // a voice's share page names its group's title, URL-encoded
            share.addProperty("share_audio_url", "http://" + server.host() + "/group/" + g.get("group_id").getAsString()
                + "/audio?title=" + java.net.URLEncoder.encode(g.get("title").getAsString(), java.nio.charset.StandardCharsets.UTF_8));
            info.add("share_info", share);
            JsonObject admin = new JsonObject();
            admin.add("uid", g.get("create_user_id"));
            info.add("group_admin", admin);
            JsonObject rsp = new JsonObject();
            rsp.add("group_infos", info);
            JsonObject session = (JsonObject) server.store.get("session");
            boolean signedIn = session != null && session.has("phone");
            rsp.addProperty("is_group_admin", signedIn && g.get("create_user_id").getAsString().equals(ChatRoomApiPrivateChatHandler.uid(server)) ? 1 : 0);
            rsp.addProperty("is_active", 1);
            // the group's head event, kept with it if it has one (its icon shows the flower rank row)
            if (g.has("event_icon")) rsp.add("event_icon", g.get("event_icon"));
            return rsp;
        });
        s.api("api/chatroom/get_im_token/", (server, path, body) -> {
            JsonObject token = new JsonObject();
            String uid = member(server);
            token.addProperty("token", "im-" + (uid != null ? uid : "guest"));
            return token;
        });
        s.api("api/chatroom/get_chatroom_configs/", (server, path, body) -> new JsonObject());
        s.api("api/interactive/chatroom/config/", (server, path, body) -> new JsonObject());
        s.api("api/interactive/chatroom/join/", (server, path, body) -> {
            JsonArray members = group(server, ChatRoomApiPrivateChatHandler.req(body)).getAsJsonArray("members");
            String uid = member(server);
            if (uid != null && !members.contains(new JsonPrimitive(uid))) {
                members.add(uid);
            }
            return new JsonObject();
        });
        s.api("api/interactive/chatroom/message/send_like/", (server, path, body) -> {
            JsonObject req = ChatRoomApiPrivateChatHandler.req(body);
            String from = ChatRoomApiPrivateChatHandler.uid(server);
            JsonObject g = group(server, req);
            JsonObject liked = null;
            for (JsonElement m : msgs(server, g.get("group_id").getAsString())) {
                if (m.getAsJsonObject().get("msg_id").getAsString().equals(req.get("msg_id").getAsString())) {
                    liked = m.getAsJsonObject();
                }
            }
            if (liked == null) {
                throw new BackendServer.ApiError("G0004", "no such message");
            }
            if (!liked.has("likes")) {
                liked.add("likes", new JsonArray());
            }
            JsonArray likes = liked.getAsJsonArray("likes");
            if (!likes.contains(new JsonPrimitive(from))) {
                likes.add(from);
            }
            JsonObject rsp = new JsonObject();
            rsp.add("msgId", liked.get("msg_id"));
            rsp.addProperty("isLike", 1);
            rsp.addProperty("likeNum", likes.size());
            rsp.addProperty("flowerMsg", "送花成功");
            return rsp;
        });
        s.api("api/chatroom/receive_red_envelope/", (server, path, body) -> {
            JsonObject req = ChatRoomApiPrivateChatHandler.req(body);
            String me = ChatRoomApiPrivateChatHandler.uid(server);
            JsonObject all = server.store.get("red_envelopes").getAsJsonObject();
            String id = req.has("red_envelope_id") ? req.get("red_envelope_id").getAsString() : "";
            if (!all.has(id) || !all.getAsJsonObject(id).get("group_id").getAsString().equals(group(server, req).get("group_id").getAsString())) {
                throw new BackendServer.ApiError("G0006", "no such red envelope");
            }
            JsonObject envelope = all.getAsJsonObject(id);
            JsonObject got = envelope.getAsJsonObject("got");
            JsonArray shares = envelope.getAsJsonArray("shares");
            JsonObject rsp = new JsonObject();
            if (got.has(me)) {
                rsp.add("gotNumber", got.get(me));
            } else if (got.size() < shares.size()) {
                got.add(me, shares.get(got.size()));
                rsp.add("gotNumber", got.get(me));
            } else {
                rsp.addProperty("gotNumber", 0);
                rsp.addProperty("missContent", "手慢了，红包派完了");
            }
            return rsp;
        });
        s.api("api/chatroom/reply_msg/", (server, path, body) -> {
            JsonObject req = ChatRoomApiPrivateChatHandler.req(body);
            JsonObject g = group(server, req);
            boolean known = false;
            for (JsonElement m : msgs(server, g.get("group_id").getAsString())) {
                known |= m.getAsJsonObject().get("msg_id").getAsString().equals(req.get("origin_msg_id").getAsString());
            }
            if (!known) {
                throw new BackendServer.ApiError("G0004", "no such message");
            }
            JsonObject reply = new JsonObject();
            for (String key : new String[] {"group_id", "origin_msg_id", "origin_uid", "reply_msg_id", "reply_uid",
                    "reply_message_from", "reply_message_to"}) {
                reply.add(key, req.get(key));
            }
            ((JsonArray) server.store.computeIfAbsent("group_replies", k -> new JsonArray())).add(reply);
            return new JsonObject();
        });
        s.api("api/chatroom/get_unread_reply_msg/", (server, path, body) -> {
            JsonObject req = ChatRoomApiPrivateChatHandler.req(body);
            String group = group(server, req).get("group_id").getAsString(), me = ChatRoomApiPrivateChatHandler.uid(server);
            JsonArray unread = new JsonArray();
            for (JsonElement r : (JsonArray) server.store.getOrDefault("group_replies", new JsonArray())) {
                JsonObject reply = r.getAsJsonObject();
                if (reply.get("group_id").getAsString().equals(group) && reply.get("origin_uid").getAsString().equals(me)
                        && !reply.has("read") && reply.has("reply_message_from")) {
                    reply.addProperty("read", true);
                    JsonObject result = new JsonObject();
                    result.add("reply_message_from", reply.get("reply_message_from"));
                    result.add("reply_message_to", reply.get("reply_message_to"));
                    unread.add(result);
                }
            }
            return unread;
        });
        s.api("api/interactive/chatroom/user/kick/", (server, path, body) -> {
            JsonObject req = ChatRoomApiPrivateChatHandler.req(body);
            JsonObject g = group(server, req);
            if (!g.get("create_user_id").getAsString().equals(ChatRoomApiPrivateChatHandler.uid(server))) {
                throw new BackendServer.ApiError("G0007", "只有管理员可以踢人");
            }
            JsonObject rsp = new JsonObject();
            rsp.addProperty("remove_result", g.getAsJsonArray("members").remove(new JsonPrimitive(req.get("remove_uid").getAsString())) ? 1 : 0);
            return rsp;
        });
        s.api("api/interactive/chatroom/leave/", (server, path, body) -> {
            group(server, ChatRoomApiPrivateChatHandler.req(body));
            return new JsonObject();
        });
    }

    /** The signed-in user's uid, or null for a signed-out device, which reads a public group without joining it. */
    static String member(BackendServer server) throws BackendServer.ApiError {
        JsonObject session = (JsonObject) server.store.get("session");
        return session != null && session.has("phone") ? ChatRoomApiPrivateChatHandler.uid(server) : null;
    }

    static JsonObject send(BackendServer server, JsonObject req) throws BackendServer.ApiError {
        String from = ChatRoomApiPrivateChatHandler.uid(server);
        JsonObject g = group(server, req.has("t_uid") ? idOf(req.get("t_uid")) : new JsonObject());
        if (!g.getAsJsonArray("members").contains(new JsonPrimitive(from))) {
            throw new BackendServer.ApiError("G0005", "请先加入群聊");
        }
        JsonArray msgs = msgs(server, g.get("group_id").getAsString());
        JsonObject msg = new JsonObject();
        msg.addProperty("msg_id", g.get("group_id").getAsString() + "-" + (msgs.size() + 1));
        msg.add("content_type", req.get("content_type"));
        msg.add("content", req.get("content"));
        msg.add("from", ChatRoomApiPrivateChatHandler.withId(from));
        msg.add("to", ChatRoomApiPrivateChatHandler.withId(g.get("group_id").getAsString()));
        msg.addProperty("send_time", System.currentTimeMillis());
        msgs.add(msg);
        JsonArray batch = new JsonArray();
        batch.add(msg);
        java.util.List<String> others = new java.util.ArrayList<>();
        for (JsonElement member : g.getAsJsonArray("members")) {
            if (!member.getAsString().equals(from)) others.add(member.getAsString());
        }
        MQTTReqHandler.push(server, others, "chatgroup", "V8:Msg", batch);
        JsonObject rsp = new JsonObject();
        rsp.addProperty("error_code", 0);
        rsp.add("msg", msg);
        return rsp;
    }

    static JsonObject history(BackendServer server, JsonObject req) throws BackendServer.ApiError {
        JsonObject g = group(server, req);
        JsonObject rsp = new JsonObject();
        rsp.add("msg_list", msgs(server, g.get("group_id").getAsString()));
        return rsp;
    }

    private static JsonObject idOf(JsonElement id) {
        JsonObject o = new JsonObject();
        o.add("group_id", id);
        return o;
    }

    private static JsonArray msgs(BackendServer server, String groupId) {
        JsonObject all = (JsonObject) server.store.computeIfAbsent("group_msgs", k -> new JsonObject());
        if (!all.has(groupId)) {
            all.add(groupId, new JsonArray());
        }
        return all.getAsJsonArray(groupId);
    }

    private static JsonObject group(BackendServer server, JsonObject req) throws BackendServer.ApiError {
        JsonObject groups = server.store.get("chat_groups").getAsJsonObject();
        JsonElement id = req.get("group_id");
        if (id == null || !groups.has(id.getAsString())) {
            throw new BackendServer.ApiError("G0001", "no such group");
        }
        return groups.getAsJsonObject(id.getAsString());
    }
}
