/*
 * Listener for message client events, generic over message type M and delivery token type T.
 */
package com.zalretor.android.lib.jarvis.message.impl;

public interface MessageClientCallback<M, T> {

    void messageArrived(String pubTopic, M message);

    void deliveryComplete(T token);

    void connectionLost(Throwable cause);
}
