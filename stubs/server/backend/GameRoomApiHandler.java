package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;


/**
 * Endpoints of the game's com.zalretor.android.lib.jarvis.api.RoomApi, answered as is: match (a new
 * room of the caller and the two seeded players after them, with the embedded MQTT broker's address
 * and the room's channels; the room's round then runs over MQTT), cancel a match (only the room's
 * own player), the room's quick messages, and a recorded answer (kept; its file path answered).
 */
final class GameRoomApiHandler {
    static void register(BackendServer s) {
        s.fields("api/voice_warrior/match", (server, f) -> {
            JsonObject me = GameLoginApiHandler.caller(server, f);
            JsonObject game = GameLoginApiHandler.game(server);
            int roomId = game.has("next_room") ? game.get("next_room").getAsInt() : 601;
            game.addProperty("next_room", roomId + 1);
            JsonArray users = new JsonArray();
            users.add(user(me));
            JsonArray players = game.getAsJsonArray("players");
            for (JsonElement e : players) {
                if (users.size() < 3 && e.getAsJsonObject() != me) users.add(user(e.getAsJsonObject()));
            }
            JsonObject room = new JsonObject();
            room.addProperty("room_id", roomId);
            room.addProperty("room_duration", 300);
            room.addProperty("total_round", 2);
            room.addProperty("uid", me.get("uid").getAsLong());
            room.addProperty("mqtt_addr", "tcp://127.0.0.1:" + server.mqttPort());
            room.addProperty("pub_chan", "room/" + roomId + "/up");
            room.addProperty("sub_chan", "room/" + roomId + "/down");
            room.addProperty("bt", "player" + me.get("uid").getAsLong());
            room.addProperty("tb", "");
            room.add("users", users);
            openRooms(server).add(String.valueOf(roomId), room);
            try {
                new Round(server, room);
            } catch (MqttException e) {
                throw new BackendServer.ApiError("A2003", "房间开启失败");
            }
            return room;
        });
        s.fields("api/voice_warrior/cancel_match", (server, f) -> {
            JsonObject room = openRooms(server).getAsJsonObject(f.getOrDefault("room_id", ""));
            if (room == null || !room.get("uid").getAsString().equals(f.get("uid"))) {
                throw new BackendServer.ApiError("A2001", "房间不存在");
            }
            openRooms(server).remove(f.get("room_id"));
            return room;
        });
        s.fields("api/voice_warrior/default_msg", (server, f) -> {
            JsonObject rsp = new JsonObject();
            rsp.add("default_msg", GameLoginApiHandler.game(server).get("default_msg"));
            return rsp;
        });
        s.fields("api/voice_warrior/room_answer", (server, f) -> {
            JsonObject room = openRooms(server).getAsJsonObject(f.getOrDefault("room_id", ""));
            if (room == null || !f.containsKey("multipart")) {
                throw new BackendServer.ApiError("A2002", "无效的回答");
            }
            String fpath = "answers/" + f.get("room_id") + "/" + f.get("round") + "_" + room.get("uid").getAsLong() + ".pcm";
            JsonObject rsp = new JsonObject();
            rsp.addProperty("room_id", f.get("room_id"));
            rsp.addProperty("fpath", fpath);
            rsp.addProperty("uid", room.get("uid").getAsLong());
            answers(server).addProperty(fpath, soundBytes(f.get("multipart")));
            return rsp;
        });
    }

    private static JsonObject user(JsonObject p) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", p.get("uid").getAsLong());
        u.addProperty("screen_name", p.get("screen_name").getAsString());
        u.addProperty("city_name", p.get("city_name").getAsString());
        u.addProperty("avatar", p.get("avatar").getAsString());
        u.addProperty("total_coin", p.get("total_coin").getAsInt());
        return u;
    }

    static JsonObject openRooms(BackendServer server) {
        JsonObject game = GameLoginApiHandler.game(server);
        if (!game.has("open_rooms")) game.add("open_rooms", new JsonObject());
        return game.getAsJsonObject("open_rooms");
    }

    /** Answers uploaded, by file path: the bytes of sound each holds. */
    static JsonObject answers(BackendServer server) {
        JsonObject game = GameLoginApiHandler.game(server);
        if (!game.has("answers")) game.add("answers", new JsonObject());
        return game.getAsJsonObject("answers");
    }

    /** The bytes of sound (not silence, whose samples are 0) in the multipart body's "file" part. */
    private static int soundBytes(String multipart) {
        int part = multipart.indexOf("name=\"file\"");
        if (part < 0) return 0;
        int start = multipart.indexOf("\r\n\r\n", part) + 4;
        int end = multipart.indexOf("\r\n--", start);
        int sound = 0;
        for (int i = start; i < end; i++) {
            if (multipart.charAt(i) != 0) sound++;
        }
        return sound;
    }

    /**
     * A room's round over MQTT, as the game server plays it: on the player's join it announces the
     * room's players and checks readiness; on ready it sends the opening sound's address, starts, shows the chain's opening idiom (round 0)
     * and, two seconds later (after the room has switched to play), asks the first; a request for
     * the mic gives it to the first asker of the round; an answer is judged (no speech recognition
     * here: a recording with sound counts as the right idiom, a silent one is wrong) and scored, and
     * the next idiom follows until the last round, when the room's result is kept, each player's coins of the room are
 * added to their total, and the game ends. A
     * player's chat message goes to the whole room.
     */
    static final class Round implements MqttCallback {
        private final BackendServer server;
        private final JsonObject room;
        private final MqttClient mqtt;
        private final JsonObject scores = new JsonObject();
        private int round;
        private long micHolder;

        Round(BackendServer server, JsonObject room) throws MqttException {
            this.server = server;
            this.room = room;
            mqtt = new MqttClient("tcp://127.0.0.1:" + server.mqttPort(), "room-" + room.get("room_id").getAsInt(), new MemoryPersistence());
            mqtt.setCallback(this);
            mqtt.connect();
            mqtt.subscribe(room.get("pub_chan").getAsString(), 0);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws MqttException {
            JsonObject msg = JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject data = msg.getAsJsonObject("data");
            switch (msg.get("param").getAsString()) {
                case "join_room":
                    for (JsonElement user : room.getAsJsonArray("users")) {
                        JsonObject d = roomData();
                        d.add("user", user);
                        send("cmd", "join_room", d);
                    }
                    send("cmd", "game_check", roomData());
                    break;
                case "ready":
                    JsonObject audio = roomData();
                    audio.addProperty("audio", server.url() + "api/voice_warrior/audio/open.mp3");
                    JsonObject opening = new JsonObject();
                    opening.addProperty("command", "msg");
                    opening.addProperty("param", "audio");
                    opening.add("Data", audio);
                    mqtt.publish(room.get("sub_chan").getAsString(), new MqttMessage(opening.toString().getBytes(StandardCharsets.UTF_8)));
                    send("cmd", "game_start", roomData());
                    question(0);
                    later(2000, 1);
                    break;
                case "req_mic":
                    if (micHolder == 0 && data.get("round").getAsInt() == round) {
                        micHolder = data.get("uid").getAsLong();
                        JsonObject d = roundData();
                        d.addProperty("answer_count_down", 1);
                        d.add("user", user(micHolder));
                        send("quiz", "get_mic", d);
                    }
                    break;
                case "answer":
                    long uid = data.get("uid").getAsLong();
                    if (uid != micHolder) break;
                    JsonElement sound = answers(server).get(data.get("fpath").getAsString());
                    boolean right = sound != null && sound.getAsInt() > 0;
                    JsonObject score = score(uid);
                    score.addProperty("answer_cnt", score.get("answer_cnt").getAsInt() + 1);
                    JsonObject d = roundData();
                    d.add("user", user(uid));
                    d.addProperty("is_right", right ? 1 : 0);
                    d.add("right_idiom", idiom());
                    if (right) {
                        score.addProperty("right_cnt", score.get("right_cnt").getAsInt() + 1);
                        score.addProperty("room_coin", score.get("room_coin").getAsInt() + 10);
                        d.addProperty("coin", 10);
                    } else {
                        d.addProperty("wrong_msg", "没有听到回答");
                    }
                    send("quiz", "result", d);
                    if (round < room.get("total_round").getAsInt()) {
                        later(1500, round + 1);
                    } else {
                        finish();
                    }
                    break;
                case "text":
                    JsonObject chat = new JsonObject();
                    chat.addProperty("msg_type", 0);
                    chat.add("content", data.get("content"));
                    chat.add("user", user(data.get("uid").getAsLong()));
                    send("msg", "text", chat);
                    break;
                default:
                    break;
            }
        }

        /** Asks round next after a pause, as the server leaves time for the room's animations. */
        private void later(long millis, int next) {
            new Thread(() -> {
                try {
                    Thread.sleep(millis);
                    question(next);
                } catch (InterruptedException | MqttException e) {
                    e.printStackTrace();
                }
            }).start();
        }

        private void question(int next) throws MqttException {
            round = next;
            micHolder = 0;
            JsonObject d = roundData();
            d.addProperty("coin", 10);
            d.addProperty("count_down", next == 0 ? 0 : 10);
            d.add("idiom", idiom());
            send("quiz", "question", d);
        }

        private void finish() throws MqttException {
            JsonArray result = new JsonArray();
            for (JsonElement user : room.getAsJsonArray("users")) {
                JsonObject s = score(user.getAsJsonObject().get("uid").getAsLong()).deepCopy();
                s.add("uid", user.getAsJsonObject().get("uid"));
                result.add(s);
                JsonObject player = GameLoginApiHandler.player(server, s.get("uid").getAsLong());
                if (player != null) {
                    player.addProperty("total_coin", player.get("total_coin").getAsInt() + s.get("room_coin").getAsInt());
                    player.addProperty("answer_cnt", player.get("answer_cnt").getAsInt() + s.get("answer_cnt").getAsInt());
                    player.addProperty("right_cnt", player.get("right_cnt").getAsInt() + s.get("right_cnt").getAsInt());
                    player.addProperty("round_count", player.get("round_count").getAsInt() + 1);
                }
            }
            GameLoginApiHandler.game(server).getAsJsonObject("rooms").add(room.get("room_id").getAsString(), result);
            openRooms(server).remove(room.get("room_id").getAsString());
            send("cmd", "game_over", roomData());
        }

        private JsonObject score(long uid) {
            String key = String.valueOf(uid);
            if (!scores.has(key)) {
                JsonObject s = new JsonObject();
                s.addProperty("room_coin", 0);
                s.addProperty("answer_cnt", 0);
                s.addProperty("right_cnt", 0);
                scores.add(key, s);
            }
            return scores.getAsJsonObject(key);
        }

        private JsonElement idiom() {
            JsonArray questions = GameLoginApiHandler.game(server).getAsJsonArray("questions");
            return questions.get(round % questions.size());
        }

        private JsonElement user(long uid) {
            for (JsonElement user : room.getAsJsonArray("users")) {
                if (user.getAsJsonObject().get("uid").getAsLong() == uid) return user;
            }
            return JsonNull.INSTANCE;
        }

        private JsonObject roomData() {
            JsonObject d = new JsonObject();
            d.add("room_id", room.get("room_id"));
            return d;
        }

        private JsonObject roundData() {
            JsonObject d = roomData();
            d.addProperty("round", round);
            d.add("total_round", room.get("total_round"));
            return d;
        }

        private void send(String command, String param, JsonObject data) throws MqttException {
            JsonObject msg = new JsonObject();
            msg.addProperty("command", command);
            msg.addProperty("param", param);
            msg.add("data", data);
            mqtt.publish(room.get("sub_chan").getAsString(), new MqttMessage(msg.toString().getBytes(StandardCharsets.UTF_8)));
        }

        @Override
        public void connectionLost(Throwable cause) {
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }
}
