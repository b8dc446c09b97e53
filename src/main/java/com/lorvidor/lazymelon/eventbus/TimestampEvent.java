/*
 * Carries one long timestamp, set at construction and held in a public field.
 */
package com.lorvidor.lazymelon.eventbus;

@Deprecated
public class TimestampEvent {

    public TimestampEvent(long timestamp) {
        this.timestamp = timestamp;
    }

    public long timestamp;
}
