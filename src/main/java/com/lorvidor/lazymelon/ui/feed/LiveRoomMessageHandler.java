/*
 * Keeps a process-wide set of room ids that are currently live, fed by MQTT messages whose data
 * type is "live_room_change". receiveMsg ignores every other type and hands each matching
 * message's plain data to one background thread. That thread adds each id in the message's "start"
 * array to the set and removes each id in its "stop" array. isLiveRoom reads the set from any
 * thread.
 */
package com.lorvidor.lazymelon.ui.feed;

import com.google.gson.JsonObject;
import com.zalretor.mqtt.service.section.MQTTCallBack;
import com.zalretor.mqtt.service.section.UHMessage;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveRoomMessageHandler implements MQTTCallBack {

    private static final String TAG = "g";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * threads that skip the synchronized block.
     */
    private static volatile LiveRoomMessageHandler instance;
    private int threadCount = 1;
    private ExecutorService executor;
    /**
     * Used as a concurrent set: the value is always true and only key presence matters; written on
     * the executor thread and read by isLiveRoom callers.
     */
    private ConcurrentHashMap<Long, Boolean> liveRoomIds = new ConcurrentHashMap<>();

    private LiveRoomMessageHandler() {
    }

    public static LiveRoomMessageHandler getInstance() {
        if (instance == null) {
            synchronized (LiveRoomMessageHandler.class) {
                if (instance == null) {
                    instance = new LiveRoomMessageHandler();
                }
            }
        }
        return instance;
    }

    public boolean isLiveRoom(long roomId) {
        return liveRoomIds.containsKey(roomId);
    }

    @Override
    public void receiveMsg(UHMessage message) {
        if ("live_room_change".equals(message.getData_type())) {
            // The executor is created on the first matching message; being single-threaded, it
            // applies messages one at a time in submission order, so a later message's lists win
            // over an earlier one's.
            ensureExecutor();
            executor.submit(new LiveRoomDataTask(message.getPlain_data()));
        }
    }

    private void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    private void handleLiveRoomData(com.google.gson.JsonElement plain_data) {
        JsonObject dataObj = plain_data.getAsJsonObject();
        if (dataObj == null) {
            return;
        }
        // Gson's getAsJsonArray on an object returns null when the member is absent, so a message
        // without "start" skips straight to the stop list.
        com.google.gson.JsonArray startJson = dataObj.getAsJsonArray("start");
        if (startJson != null) {
            for (int i = 0; i < startJson.size(); i++) {
                // getAsLong requires each element to be a number or a numeric string.
                long start_id = startJson.get(i).getAsLong();
                log("handleData add " + start_id);
                liveRoomIds.put(start_id, true);
            }
        }

        // Stop ids are applied after start ids, so an id listed in both arrays of one message ends
        // up absent.
        com.google.gson.JsonArray stopJson = dataObj.getAsJsonArray("stop");
        if (stopJson != null) {
            for (int i = 0; i < stopJson.size(); i++) {
                long stop_id = stopJson.get(i).getAsLong();
                log("handleData remove " + stop_id);
                liveRoomIds.remove(stop_id);
            }
        }

    }

    private void log(String msg) {
    }

    class LiveRoomDataTask implements Runnable {

        private com.google.gson.JsonElement plain_data;

        LiveRoomDataTask(com.google.gson.JsonElement plain_data) {
            this.plain_data = plain_data;
        }

        @Override
        public void run() {
            handleLiveRoomData(plain_data);
        }
    }
}
