/*
 * Exposes an index that defaults to 0, because no constructor or setter assigns it.
 */
package com.lorvidor.lazymelon.eventbus;

public class IndexEvent {

    int index;

    public int getIndex() { return index; }
}
