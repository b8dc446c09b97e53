/*
 * Event value pairing an isEmpty flag with a vid, both set by the constructor.
 */
package com.zalretor.comment.eventbus;

public class UnFavouritelEvent {

    public boolean isEmpty;
    public long vid;

    public UnFavouritelEvent(boolean isEmpty, long vid) {
        this.isEmpty = isEmpty;
        this.vid = vid;
    }
}
