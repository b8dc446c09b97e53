/*
 * Has no fields or methods, so an instance conveys only its type.
 */
package com.lorvidor.lazymelon.eventbus;

public class SimpleEvent {
}
