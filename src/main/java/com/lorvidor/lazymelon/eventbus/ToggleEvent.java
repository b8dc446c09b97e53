/*
 * Pairs a position, fixed at construction, with a selected flag that defaults to false until
 * setSelected is called.
 */
package com.lorvidor.lazymelon.eventbus;

public class ToggleEvent {

    public ToggleEvent(int pos) {
        position = pos;
    }

    public boolean getSelected() { return selected; }

    public void setSelected(boolean value) { selected = value; }

    private boolean selected;

    public int position;
}
