/*
 * Callbacks for live-room events. LiveManager keeps one instance of this type and forwards each
 * call, in registration order, to every listener added through registerListener.
 */
package com.zalretor.android.lib.jarvis.agora;

/**
 * Live stream event callback
 */

public interface LiveEventHandler {
    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onError(int err);

    void onConnectionInterrupted();

    void onConnectionLost();
    void onAudioVolume(int vol);

    void onStreamMessage(int uid, int streamId, byte[] data);

    void onStreamMessageError(int uid, int streamId, int error, int missed, int cached);

}
