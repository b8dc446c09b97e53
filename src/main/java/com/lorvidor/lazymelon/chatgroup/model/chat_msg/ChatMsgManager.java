/*
 * Routes a message to the subclass that parses its content, keyed by content type and subtype. The
 * key table is built lazily, on first use, from the ChatMsgType annotation of each listed class.
 */
package com.lorvidor.lazymelon.chatgroup.model.chat_msg;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;

import java.util.HashMap;
import java.util.Map;

class ChatMsgManager {

    /**
     * Only classes in this array are registered, and a class whose key matches an earlier one
     * replaces it.
     */
    private static final Class<? extends ChatGroupMsg>[] msgs = new Class[]{
            VoiceMsg.class,
            RedPacketMsg.class,
            MusicMsg.class,
            ImageMsg.class,
            TextMsg.class,
            GifMsg.class,
            TipsMsg.class,
            TimeMsg.class
    };

    private ChatMsgManager() {

    }


    private static final Map<Integer, Class<? extends ChatGroupMsg>> map
            = new HashMap<>();

    public static ChatMsgManager getInstance() {
        return Holder.instance;
    }

    /**
     * Returns at once when the map already has entries, so the annotations are read only once per
     * process.
     */
    private static void init() {
        if (map.size() > 0) return;

        for (int i = 0; i < msgs.length; i++) {
            Class c = msgs[i];
            ChatMsgType annotation = (ChatMsgType) c.getAnnotation(ChatMsgType.class);
            int mainType = annotation.mainType();
            int subType = annotation.subType();
            map.put(getType(mainType, subType), c);
        }

    }

    private static final class Holder {
        private static ChatMsgManager instance = new ChatMsgManager();
    }

    static boolean containsType(String type) {
        init();
        for (Integer key : map.keySet()) {
            if (String.valueOf(key).equals(type)) return true;
        }
        return false;
    }

    void parseMsg(ChatGroupMsg chatGroupMsg, int mainType, int subType,
                  ChatMessage chatMessage, boolean mySelf, String content) {
        init();
        int type = getType(mainType, subType);
        try {
            if(map.containsKey(type)) {
                Gson tempGson = new Gson();
                // The JSON round trip copies this message's fields into a new instance of the
                // subclass, so its parse override runs on the same data.
                String json = tempGson.toJson(chatGroupMsg);
                tempGson.fromJson(json, map.get(type)).parse(chatMessage, mySelf, content);
            } else {
                chatGroupMsg.parse(chatMessage, mySelf, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: main type 1 and subtype 3 give 10003; keys stay distinct while the subtype is below
     * 10000.
     */
    private static int getType(int mainType, int subType) {
        return mainType * 10000 + subType;
    }
}
