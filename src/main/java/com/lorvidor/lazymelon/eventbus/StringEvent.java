/*
 * Holds text in a public field, with no constructor argument; getText returns that field.
 */
package com.lorvidor.lazymelon.eventbus;

public class StringEvent {

    public String getText() { return text; }

    public String text;
}
