/*
 * Wraps a single flag, enabled, which is set at construction and readable or writable directly
 * afterwards.
 */
package com.lorvidor.lazymelon.eventbus;

public class BooleanEvent {

    public BooleanEvent (boolean enabled) {
        this.enabled = enabled;
    }

    public boolean enabled = false;
}
