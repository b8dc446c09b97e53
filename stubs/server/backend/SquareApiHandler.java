package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Endpoints of com.zalretor.square.network.api.SquareApi over the posts, comments and topics
 * seeded from data/square.json (a video post's video on this server, as the feed's): the square
 * list (cursor last_post_id), a topic's posts (page index), a post, its comments, likes, topic
 * follows (a user's follow is ApiServiceHandler's), publishing (text, or an uploaded voice with its
 * text, listed first) and deleting; posts and comments are the signed-in user's. The share texts
 * (api/wechat_share/get_share_infos/) are FeedApiHandler's.
 */
final class SquareApiHandler {
    static void register(BackendServer s) {
        s.api("api/square/list/v2", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            long last = req.has("last_post_id") ? req.get("last_post_id").getAsLong() : 0;
            int size = req.has("size") ? req.get("size").getAsInt() : 10;
            JsonArray list = new JsonArray();
            boolean past = last == 0;
            int left = 0;
            for (JsonElement p : posts(server)) {
                if (!past) {
                    past = p.getAsJsonObject().get("id").getAsLong() == last;
                } else if (list.size() < size) {
                    list.add(shown(server, p.getAsJsonObject()));
                } else {
                    left++;
                }
            }
            return page(list, left > 0, list.size() > 0 ? list.get(list.size() - 1).getAsJsonObject().get("id").getAsLong() : last);
        });
        s.api("api/square/topic/post/list/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            long topic = topic(server, req).get("topic_id").getAsLong();
            int size = req.get("size").getAsInt();
            int from = req.get("index").getAsInt() * size;
            JsonArray inTopic = new JsonArray();
            for (JsonElement p : posts(server)) {
                JsonObject content = p.getAsJsonObject().getAsJsonObject("content");
                for (JsonElement t : content.has("topics") ? content.getAsJsonArray("topics") : new JsonArray()) {
                    if (t.getAsJsonObject().get("topic_id").getAsLong() == topic) {
                        inTopic.add(p);
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (int i = from; i < inTopic.size() && list.size() < size; i++) {
                list.add(shown(server, inTopic.get(i).getAsJsonObject()));
            }
            return page(list, from + list.size() < inTopic.size(), 0);
        });
        s.api("api/square/topic/detail/", (server, path, body) -> {
            JsonObject topic = topic(server, FeedApiHandler.parse(body));
            JsonObject detail = new JsonObject();
            detail.add("topic_detail", topic);
            detail.addProperty("is_follow", followed(server, "topic_follows", topic.get("topic_id")) ? 1 : 0);
            return detail;
        });
        s.api("api/square/topic/follow_topic/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            JsonElement id = topic(server, req).get("topic_id");
            setFollowed(server, "topic_follows", id, req.get("act_type").getAsInt() == 1);
            JsonObject reply = new JsonObject();
            reply.addProperty("is_follow", followed(server, "topic_follows", id) ? 1 : 0);
            return reply;
        });
        s.api("api/square/detail/", (server, path, body) -> shown(server, post(server, FeedApiHandler.parse(body))));
        s.api("api/square/comment/list/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            JsonArray all = comments(server, post(server, req).get("id").getAsString());
            long last = req.has("last_id") ? req.get("last_id").getAsLong() : 0;
            int size = req.has("size") ? req.get("size").getAsInt() : 10;
            JsonArray list = new JsonArray();
            boolean past = last == 0;
            int left = 0;
            for (JsonElement c : all) {
                if (!past) {
                    past = c.getAsJsonObject().get("comment_id").getAsLong() == last;
                } else if (list.size() < size) {
                    list.add(c);
                } else {
                    left++;
                }
            }
            JsonObject reply = page(list, left > 0, 0);
            reply.addProperty("last_id", list.size() > 0 ? list.get(list.size() - 1).getAsJsonObject().get("comment_id").getAsLong() : last);
            return reply;
        });
        s.api("api/square/comment/text/add/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            JsonObject post = post(server, req);
            String text = req.has("content") ? req.get("content").getAsString().trim() : "";
            if (text.isEmpty()) {
                throw new BackendServer.ApiError("S0002", "empty comment");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("comment_id", nextId(server));
            comment.addProperty("comment_type", 0);
            JsonObject author = author(server);
            comment.add("uid", author.get("uid"));
            comment.addProperty("text", text);
            comment.addProperty("add_time", "刚刚");
            comment.addProperty("city_name", req.has("city") ? req.get("city").getAsString() : "");
            comment.add("user", author);
            comments(server, post.get("id").getAsString()).add(comment);
            post.addProperty("reply_num", post.get("reply_num").getAsInt() + 1);
            return comment;
        });
        s.api("api/square/comment/del/", (server, path, body) -> {
            long id = FeedApiHandler.parse(body).get("id").getAsLong();
            for (JsonElement p : posts(server)) {
                JsonObject post = p.getAsJsonObject();
                JsonArray list = comments(server, post.get("id").getAsString());
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getAsJsonObject().get("comment_id").getAsLong() == id) {
                        list.remove(i);
                        post.addProperty("reply_num", post.get("reply_num").getAsInt() - 1);
                        return new JsonObject();
                    }
                }
            }
            throw new BackendServer.ApiError("S0003", "comment not found");
        });
        s.api("api/square/like_or_disgust", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            JsonObject post = post(server, req);
            int liked = req.has("is_cancel") && req.get("is_cancel").getAsInt() == 1 ? 0 : 1;
            if (post.get("liked").getAsInt() != liked) {
                post.addProperty("digg_num", post.get("digg_num").getAsLong() + (liked == 1 ? 1 : -1));
                post.addProperty("liked", liked);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("liked", liked);
            reply.addProperty("digg_num", post.get("digg_num").getAsLong());
            return reply;
        });
        s.api("api/square/del/", (server, path, body) -> {
            JsonObject post = post(server, FeedApiHandler.parse(body));
            posts(server).remove(post);
            return new JsonObject();
        });
        s.api("api/square/post/", (server, path, body) -> {
            JsonObject req = FeedApiHandler.parse(body);
            String text = req.has("text") ? req.get("text").getAsString().trim() : "";
            JsonElement audio = req.has("audio_comment_id") ? voices(server).get(req.get("audio_comment_id").getAsString()) : null;
            if (text.isEmpty() && audio == null) {
                throw new BackendServer.ApiError("S0002", "empty post");
            }
            long id = nextId(server);
            JsonObject post = FeedApiHandler.parse("{\"type\":2,\"source\":1,\"add_time\":\"刚刚\",\"digg_num\":0,"
                    + "\"liked\":0,\"reply_num\":0,\"share_num\":0}");
            JsonObject author = author(server);
            post.add("uid", author.get("uid"));
            post.add("user", author);
            post.addProperty("id", id);
            post.addProperty("unique_key", "post-" + id);
            JsonObject content = new JsonObject();
            content.addProperty("vid", id);
            content.addProperty("text", text);
            if (audio != null) {
                content.add("audio", audio);
            }
            post.add("content", content);
            JsonArray list = new JsonArray(); // newest first
            list.add(post);
            list.addAll(posts(server));
            square(server).add("posts", list);
            return post;
        });
        s.fields("api/square/audio/add/", (server, fields) -> {
            String body = fields.getOrDefault("multipart", "");
            String[] upload = ApiServiceUgcHandler.audioUpload(server, body);
            JsonObject req = FeedApiHandler.parse(ApiServiceCommentHandler.decrypt(upload[0].substring(0, 32),
                    upload[1].substring(0, 16), ApiServiceUgcHandler.part(body, "data")));
            long id = nextId(server);
            ((JsonObject) server.store.computeIfAbsent("square_voices", k -> new JsonObject())).addProperty(id + ".amr", upload[2]);
            JsonObject audio = new JsonObject();
            audio.addProperty("file_url", server.url() + "media/square/" + id + ".amr");
            audio.addProperty("duration", req.get("duration").getAsInt());
            voices(server).add(String.valueOf(id), audio);
            JsonObject answer = new JsonObject();
            answer.addProperty("comment_id", id);
            return ApiServiceUgcHandler.uploadAnswer(upload[0], upload[1], answer);
        });
        s.files("media/square", name -> {
            JsonElement voice = ((JsonObject) s.store.getOrDefault("square_voices", new JsonObject())).get(name);
            return voice == null ? null : voice.getAsString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        });
        s.api("api/feedback/get/report/category/", (server, path, body) ->
                com.google.gson.JsonParser.parseString("[{\"key\":\"1\",\"name\":\"色情低俗\"},{\"key\":\"2\",\"name\":\"广告骚扰\"}]"));
    }

    private static JsonObject square(BackendServer server) {
        return server.store.get("square").getAsJsonObject();
    }

    /** The signed-in user (UserApiHandler's record) as a post's or comment's user. */
    private static JsonObject author(BackendServer server) throws BackendServer.ApiError {
        JsonObject me = UserApiHandler.user(server, UserApiHandler.me(server));
        JsonObject user = new JsonObject();
        for (String key : new String[] {"uid", "nick_name", "sex", "user_icon"}) {
            user.add(key, me.get(key));
        }
        return user;
    }

    private static JsonArray posts(BackendServer server) {
        return square(server).getAsJsonArray("posts");
    }

    private static JsonArray comments(BackendServer server, String postId) {
        JsonObject all = square(server).getAsJsonObject("comments");
        if (!all.has(postId)) {
            all.add(postId, new JsonArray());
        }
        return all.getAsJsonArray(postId);
    }

    /** The uploaded voices by id, each as a post's audio (file_url, duration). */
    private static JsonObject voices(BackendServer server) {
        if (!square(server).has("voices")) {
            square(server).add("voices", new JsonObject());
        }
        return square(server).getAsJsonObject("voices");
    }

    /** The post as the program gets it: a video's play and cover URLs on this server. */
    private static JsonObject shown(BackendServer server, JsonObject post) {
        JsonObject copy = post.deepCopy();
        JsonObject content = copy.getAsJsonObject("content");
        if (content.has("video")) {
            content.add("video", FeedApiHandler.withHost(server, content.getAsJsonObject("video")));
        }
        return copy;
    }

    /** The post the request's "id" (or "post_id") names; an unknown one is "no such post". */
    private static JsonObject post(BackendServer server, JsonObject req) throws BackendServer.ApiError {
        long id = req.has("id") ? req.get("id").getAsLong() : req.has("post_id") ? req.get("post_id").getAsLong() : -1;
        for (JsonElement p : posts(server)) {
            if (p.getAsJsonObject().get("id").getAsLong() == id) {
                return p.getAsJsonObject();
            }
        }
        throw new BackendServer.ApiError("S0001", "post not found");
    }

    private static JsonObject topic(BackendServer server, JsonObject req) throws BackendServer.ApiError {
        long id = req.has("topic_id") ? req.get("topic_id").getAsLong() : -1;
        for (JsonElement t : square(server).getAsJsonArray("topics")) {
            if (t.getAsJsonObject().get("topic_id").getAsLong() == id) {
                return t.getAsJsonObject();
            }
        }
        throw new BackendServer.ApiError("S0004", "topic not found");
    }

    private static boolean followed(BackendServer server, String set, JsonElement id) {
        return square(server).getAsJsonArray(set).contains(new JsonPrimitive(id.getAsString()));
    }

    private static void setFollowed(BackendServer server, String set, JsonElement id, boolean follow) {
        JsonArray ids = square(server).getAsJsonArray(set);
        JsonPrimitive key = new JsonPrimitive(id.getAsString());
        ids.remove(key);
        if (follow) {
            ids.add(key);
        }
    }

    private static long nextId(BackendServer server) {
        JsonObject square = square(server);
        long id = square.has("next_id") ? square.get("next_id").getAsLong() : 9001;
        square.addProperty("next_id", id + 1);
        return id;
    }

    private static JsonObject page(JsonArray list, boolean hasMore, long lastPostId) {
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        reply.addProperty("has_more", hasMore ? 1 : 0);
        reply.addProperty("last_post_id", lastPostId);
        return reply;
    }
}
