/*
 * An empty interface that declares no methods or constants.
 */
package com.lorvidor.lazymelon.ui.feed.wrapper;

public interface FeedMarker {
}
