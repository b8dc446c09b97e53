/*
 * Single callback method taking no arguments and returning nothing.
 */
package com.lorvidor.lazymelon.libs.feed;

public interface FeedUpdateListener {
    void onFeedUpdate();
}
