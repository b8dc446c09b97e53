// Stand-in for RongCloud IM's IRongCallback (the IM SDK, not served here): the send and history
// callbacks.
package io.rong.imlib;

import io.rong.imlib.model.Message;

import java.util.List;

public interface IRongCallback {
    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode code);
    }

    interface ISendMediaMessageCallback extends ISendMessageCallback {
        void onProgress(Message message, int progress);

        void onCanceled(Message message);
    }

    interface IChatRoomHistoryMessageCallback {
        void onSuccess(List<Message> messages, long syncTime);

        void onError(RongIMClient.ErrorCode code);
    }
}
