/*
 * Contract for paged video loading driven by scroll position, with one replaceable listener.
 */
package com.lorvidor.lazymelon.squarevideo;

public interface VideoLoader {

  boolean hasMore();

  void onScrolled(int position);

  void loadIfNearEnd(int position);

  void setListener(VideoListCallback listener);

  void detachListener();
}
