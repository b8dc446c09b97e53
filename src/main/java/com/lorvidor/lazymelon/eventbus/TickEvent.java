/*
 * Data-less event type with no members, so only its type matters.
 */
package com.lorvidor.lazymelon.eventbus;

@Deprecated
public class TickEvent {
}
