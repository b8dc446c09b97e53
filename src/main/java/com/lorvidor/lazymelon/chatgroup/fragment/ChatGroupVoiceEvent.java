package com.lorvidor.lazymelon.chatgroup.fragment;

/**
 * Posted on the EventBus when a chat voice message starts playing, so other group audio stops.
 */
public class ChatGroupVoiceEvent {
}
