package backend;

import com.google.gson.JsonObject;

/**
 * The endpoint of com.lorvidor.lazymelon.pip.api.ChatRoomApi that the private chat alone calls
 * (issue 13): closing the chat with a peer (disposeChat) when the chat screen goes.
 */
final class ChatRoomApiPrivateChatHandler {
    static void register(BackendServer s) {
        s.api("api/private_chat/dispose/", (server, path, body) -> new JsonObject());
    }
}
