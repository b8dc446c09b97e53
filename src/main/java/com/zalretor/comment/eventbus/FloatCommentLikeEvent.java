/*
 * Holds one isFavourite flag; the false initializer is always overwritten by the constructor.
 */
package com.zalretor.comment.eventbus;

public class FloatCommentLikeEvent {

    public boolean isFavourite = false;
    public FloatCommentLikeEvent(boolean isFavourite){
        this.isFavourite = isFavourite;
    }
}
