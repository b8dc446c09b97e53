/*
 * EventBus message carrying a share type code chosen by whoever posts it.
 */
package com.zalretor.android.jarvis.game.eventbus;

public final class ShareEvent {

    public int type;

    public ShareEvent(int type) {
        this.type = type;
    }
}
