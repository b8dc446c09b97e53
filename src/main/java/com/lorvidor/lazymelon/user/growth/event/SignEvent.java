/*
 * Declares an empty event class with no fields or behavior.
 */
package com.lorvidor.lazymelon.user.growth.event;

public class SignEvent {
}
