package com.lorvidor.lazymelon.uikit.event;

/**
 * Posted on the EventBus when the feed's horizontal-scroll tip is to be shown.
 */
public class HScrollTipShowEvent {
}
