package com.lorvidor.lazymelon.activity;

/**
 * Posted when the user's match choice changes; an open campaign page is told of the new selection.
 */
public class MatchChangeEvent {
    public String selection;

    public MatchChangeEvent(String selection) {
        this.selection = selection;
    }
}
