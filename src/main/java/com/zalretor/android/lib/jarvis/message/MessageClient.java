/*
 * Contract for a room message client. Callbacks are registered and removed. init receives a
 * RoomResponse and a token and emits one Boolean through a Single, and destroy ends the client.
 */
package com.zalretor.android.lib.jarvis.message;

import com.zalretor.android.lib.jarvis.api.RoomResponse;
import com.zalretor.android.lib.jarvis.message.impl.MessageClientCallback;

import io.reactivex.Single;

public interface MessageClient {

    void registerCallback(MessageClientCallback callback);

    void unregisterCallback(MessageClientCallback callback);

    Single<Boolean> init(RoomResponse roomResponse, String token);

    void destroy();
}
