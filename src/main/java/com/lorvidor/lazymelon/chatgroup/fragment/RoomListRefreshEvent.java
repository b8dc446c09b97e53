package com.lorvidor.lazymelon.chatgroup.fragment;

/**
 * Posted on the EventBus when the chat-group list must reload (after a quit or a dismiss).
 */
public class RoomListRefreshEvent {
}
