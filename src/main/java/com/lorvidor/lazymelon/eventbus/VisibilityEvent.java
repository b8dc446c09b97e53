/*
 * Carries one visibility flag, set at construction and held in a public field.
 */
package com.lorvidor.lazymelon.eventbus;

public class VisibilityEvent {

    public boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
