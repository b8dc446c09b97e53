/*
 * Holds the role, session and token for the channel LiveManager joins; the channel name is derived
 * from the session id.
 */
package com.zalretor.android.lib.jarvis.agora;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

public class LiveRoom implements Serializable {
    public int         role;
    public LiveSession session;
    public String      token;

    public LiveRoom(int role, @NonNull LiveSession liveSession, String token) {
        this.session = liveSession;
        this.token = token;
        this.role = role;
    }

    /**
     * Requires a non-null session, e.g. sessionId 42 gives channel "42".
     */
    public String getChannel() {
        return String.valueOf(session.sessionId);
    }

    @Nullable
    public String getToken() {
        return token;
    }


    /**
     * Prints *** in place of a present token, so logging a room does not expose its value.
     */
    @Override
    public String toString() {
        // token 不输出明文
        return "room{" + "role=" + role +
                ", sessionId=" + "'" + (session != null ? session.sessionId : "null") +
                ", token='" + (token != null ? "***" : "null") +
                '}';
    }
}
