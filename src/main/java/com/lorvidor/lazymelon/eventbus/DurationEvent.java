/*
 * Carries one long duration, set at construction and held in a public field.
 */
package com.lorvidor.lazymelon.eventbus;

@Deprecated
public class DurationEvent {

    public DurationEvent(long duration) {
        this.duration = duration;
    }

    public long duration;
}
