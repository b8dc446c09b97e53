/*
 * Exposes a private name that stays null, because nothing here assigns it.
 */
package com.lorvidor.lazymelon.eventbus;

public class NameEvent {

    public String getName() {
        return name;
    }

    private String name;
}
