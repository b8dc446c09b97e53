package com.lorvidor.lazymelon.chatgroup.model;

/** Posted on the EventBus when the user leaves a chat group; the open chat screen closes on it. */
public class QuitChatGroupEvent {
}
