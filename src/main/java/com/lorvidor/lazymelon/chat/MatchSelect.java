package com.lorvidor.lazymelon.chat;

/**
 * The match choice sent to a campaign page as JSON ({"selection": ...}).
 */
public class MatchSelect {
    private String selection;

    public MatchSelect(String selection) {
        this.selection = selection;
    }
}
