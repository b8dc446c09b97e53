package com.lorvidor.lazymelon.eventbus;

/**
 * Simple marker event.
 */
public class MarkerEvent {

    /**
     * Same as the default constructor; the event carries no fields.
     */
    public MarkerEvent() {

    }
}
