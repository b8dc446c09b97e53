/*
 * Generic callback for asking whether an id may play, reporting stops, and reporting loaded or
 * changed item ranges.
 */
package com.zalretor.square.ui.adapter.controller;

import java.util.List;

public interface CellCallback<T> {

	boolean canPlay(String playId);

	void onPlayStopped(String playId);

	void onItemsLoaded(List<T> items, int offset, String from);

	void onRangeChanged(List<T> items, int offset, int itemCount, String from);

}
