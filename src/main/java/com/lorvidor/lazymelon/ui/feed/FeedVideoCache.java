/*
 * Keeps feed videos for the whole app in one map keyed by the text "column,row", so a cell's
 * fragment can fetch its video from two ints; storing the same cell again replaces the earlier
 * video.
 */
package com.lorvidor.lazymelon.ui.feed;

import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.HashMap;
import java.util.Map;

public class FeedVideoCache {

	private static FeedVideoCache instance = new FeedVideoCache();

	private FeedVideoCache() {
	}

	public static FeedVideoCache getInstance() {
		return instance;
	}

	private Map<String, VideoData> videos = new HashMap<>();

	public void putVideo(int column, int row, VideoData data) {
		videos.put(column + "," + row, data);
	}

	public VideoData getVideo(int column, int row) {
		return videos.get(column + "," + row);
	}

	public void clear() {
		if (videos != null) {
			videos.clear();
		}
	}
}
