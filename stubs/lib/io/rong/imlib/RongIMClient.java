// Stand-in for RongCloud IM's RongIMClient (the IM SDK, not served here). In-process and without
// network: connect succeeds for any non-empty token, sent messages are kept in this process's
// history of their conversation (and are not echoed to the receive listener, as the app appends its
// own messages itself); nothing arrives from other clients.
package io.rong.imlib;

import android.content.Context;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static ConnectionStatusListener connectionStatusListener;

    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    /** Messages by conversation key, oldest first. */
    private final Map<String, List<Message>> history = new HashMap<>();
    private final Set<String> joinedChatRooms = new HashSet<>();
    private int nextMessageId = 1;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey) {
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        // nothing arrives from other clients in-process
    }

    public static void setOnRecallMessageListener(OnRecallMessageListener listener) {
    }

    public static void connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onTokenIncorrect();
            return;
        }
        INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        callback.onSuccess(null);
    }

    public void appOnStart() {
    }

    public String getCurrentUserId() {
        return null; // a token names no user without the IM server
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void logout() {
        joinedChatRooms.clear();
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(newStatus);
        }
    }

    public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        synchronized (this) {
            joinedChatRooms.add(chatRoomId);
        }
        callback.onSuccess();
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        callback.onAttached(message);
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        synchronized (this) {
            if (message.getConversationType() == Conversation.ConversationType.CHATROOM
                    && !joinedChatRooms.contains(message.getTargetId())) {
                callback.onError(message, ErrorCode.NOT_IN_CHATROOM);
                return;
            }
            String sender = message.getContent().getUserInfo() != null ? message.getContent().getUserInfo().getUserId() : null;
            message.sent(nextMessageId++, UUID.randomUUID().toString(), sender, System.currentTimeMillis());
            conversation(message.getConversationType(), message.getTargetId()).add(message);
        }
        callback.onSuccess(message);
    }

    public void cleanHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime,
                                     boolean cleanRemote, OperationCallback callback) {
        synchronized (this) {
            List<Message> list = conversation(type, targetId);
            if (recordTime <= 0) {
                list.clear();
            } else {
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).getSentTime() <= recordTime) {
                        list.remove(i);
                    }
                }
            }
        }
        callback.onSuccess();
    }

    /** Local history before the message of id {@code oldestMessageId} (0: the newest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, long oldestMessageId,
                                   int count, int direction, ResultCallback<List<Message>> callback) {
        List<Message> page = new ArrayList<>();
        synchronized (this) {
            List<Message> list = conversation(type, targetId);
            for (int i = list.size() - 1; i >= 0 && page.size() < count; i--) {
                if (oldestMessageId <= 0 || list.get(i).getMessageId() < oldestMessageId) {
                    page.add(list.get(i));
                }
            }
        }
        callback.onSuccess(page);
    }

    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime,
                                         int count, ResultCallback<List<Message>> callback) {
        callback.onSuccess(before(type, targetId, dateTime, count, TimestampOrder.RC_TIMESTAMP_DESC));
    }

    public void getChatroomHistoryMessages(String targetId, long recordTime, int count, TimestampOrder order,
                                           IRongCallback.IChatRoomHistoryMessageCallback callback) {
        List<Message> page = before(Conversation.ConversationType.CHATROOM, targetId, recordTime, count, order);
        long syncTime = page.isEmpty() ? 0 : page.get(page.size() - 1).getSentTime();
        callback.onSuccess(page, syncTime);
    }

    /** Messages sent before {@code time} (0: now), the {@code count} nearest to it, in {@code order}. */
    private synchronized List<Message> before(Conversation.ConversationType type, String targetId, long time,
                                              int count, TimestampOrder order) {
        List<Message> page = new ArrayList<>();
        List<Message> list = conversation(type, targetId);
        for (int i = list.size() - 1; i >= 0 && page.size() < count; i--) {
            if (time <= 0 || list.get(i).getSentTime() < time) {
                page.add(list.get(i));
            }
        }
        if (order == TimestampOrder.RC_TIMESTAMP_ASC) {
            Collections.reverse(page);
        }
        return page;
    }

    private List<Message> conversation(Conversation.ConversationType type, String targetId) {
        String key = type + ":" + targetId;
        List<Message> list = history.get(key);
        if (list == null) {
            list = new ArrayList<>();
            history.put(key, list);
        }
        return list;
    }

    public enum TimestampOrder {
        RC_TIMESTAMP_DESC, RC_TIMESTAMP_ASC
    }

    public enum ErrorCode {
        NOT_IN_GROUP(22406, "not in group"),
        NOT_IN_CHATROOM(23406, "not in chat room"),
        RC_NET_UNAVAILABLE(30002, "not connected");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus connectionStatus);

        enum ConnectionStatus {
            CONNECTED(0, "connected"),
            DISCONNECTED(2, "disconnected");

            private final int value;
            private final String message;

            ConnectionStatus(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface OnRecallMessageListener {
        boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage);
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode code);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode code);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode code);
    }
}
