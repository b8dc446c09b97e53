/*
 * Holds a title that is null until setTitle assigns it.
 */
package com.lorvidor.lazymelon.eventbus;

public class TitleEvent {

    public String getTitle() {return title;}

    /**
     * Returns this so that a call can chain directly onto the constructor.
     */
    public TitleEvent setTitle(String title) {
        this.title = title;
        return this;
    }

    private String title;
}
