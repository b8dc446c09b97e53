package com.lorvidor.lazymelon.chatgroup;

/** A chat message as the chat list shows it: where it was sent from, and whether it was withdrawn. */
public interface MessageInterface {
    String getLocation();

    boolean isCanceled();

    void setCanceled(boolean canceled);
}
