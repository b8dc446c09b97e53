/*
 * Data-less event type whose only constructor takes no arguments.
 */
package com.lorvidor.lazymelon.eventbus;

@Deprecated
public class DismissEvent {

    public DismissEvent() {

    }
}
