package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Endpoints of com.zalretor.vc.network.api.VcApi, the voice quiz cards (seeded from data/vc.json): a topic's
 * videos, a question's answer state, answering (checked against the question's answer, counted once per
 * question) and the states of several questions. An unknown question is refused.
 */
final class VcApiHandler {
    static void register(BackendServer s) {
        s.api("api/video/get/feed/vc/", (server, path, body) -> {
            String topic = JsonParser.parseString(body).getAsJsonObject().get("ref_id").getAsString(); // a feed request of the topic
            JsonArray list = new JsonArray();
            for (JsonElement v : FeedApiHandler.videos(server)) {
                JsonObject video = v.getAsJsonObject();
                if (video.has("vc_id") && video.get("vc_id").getAsString().equals(topic)) {
                    list.add(FeedApiHandler.withHost(server, video));
                }
            }
            return list;
        });
        s.api("api/video/vc/answer/detail/", (server, path, body) ->
                detail(server, JsonParser.parseString(body).getAsJsonObject().get("qid").getAsLong()));
        s.api("api/video/vc/answer/check/", (server, path, body) -> {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            long qid = req.get("qid").getAsLong();
            JsonObject q = question(server, qid);
            JsonObject answered = answered(server);
            if (!answered.has(String.valueOf(qid))) {
                answered.addProperty(String.valueOf(qid), req.get("answer").getAsString());
                q.addProperty("total_answer_num", q.get("total_answer_num").getAsInt() + 1);
            }
            return detail(server, qid);
        });
        s.api("api/video/vc/answer/detail/list/", (server, path, body) -> {
            JsonArray qids = JsonParser.parseString(
                    JsonParser.parseString(body).getAsJsonObject().get("qids").getAsString()).getAsJsonArray();
            JsonArray list = new JsonArray();
            for (JsonElement qid : qids) {
                list.add(detail(server, qid.getAsLong()));
            }
            return list;
        });
    }

    private static JsonObject answered(BackendServer server) {
        return (JsonObject) server.store.computeIfAbsent("vc_answered", k -> new JsonObject());
    }

    private static JsonObject question(BackendServer server, long qid) throws BackendServer.ApiError {
        for (JsonElement e : server.store.get("vc").getAsJsonObject().getAsJsonArray("questions")) {
            if (e.getAsJsonObject().get("qid").getAsLong() == qid) {
                return e.getAsJsonObject();
            }
        }
        throw new BackendServer.ApiError("P0001", "no such question");
    }

    /** state 0: not answered yet; 1: answered right, 2: answered wrong, with the answer given (an option's index). */
    private static JsonObject detail(BackendServer server, long qid) throws BackendServer.ApiError {
        JsonObject q = question(server, qid);
        JsonObject d = new JsonObject();
        d.addProperty("qid", qid);
        d.addProperty("total_answer_num", q.get("total_answer_num").getAsInt());
        JsonElement given = answered(server).get(String.valueOf(qid));
        boolean right = given != null && given.getAsString().equals(q.get("answer").getAsString());
        d.addProperty("state", given == null ? 0 : right ? 1 : 2);
        if (given != null) {
            d.addProperty("answer", given.getAsString());
            d.addProperty("correct", right ? 1 : 0);
        }
        return d;
    }
}
