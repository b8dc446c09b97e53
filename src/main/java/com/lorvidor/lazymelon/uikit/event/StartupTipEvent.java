package com.lorvidor.lazymelon.uikit.event;

/**
 * Posted on the EventBus when a start-up tip is shown.
 */
public class StartupTipEvent {
}
