/*
 * Carries one integer value, set at construction and read back through getValue.
 */
package com.lorvidor.lazymelon.eventbus;

public class ValueEvent {

    public ValueEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;
}
