package com.lorvidor.lazymelon.uikit.event;

/**
 * Posted on the EventBus when the hot topic panel is to be shown.
 */
public class ShowHotTopicEvent {
}
