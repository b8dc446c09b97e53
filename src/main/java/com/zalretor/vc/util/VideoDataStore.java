/*
 * Holds video lists by key in static memory shared across the process, together with a current key
 * and two public flags that this class never reads itself.
 */
package com.zalretor.vc.util;

import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class VideoDataStore {

    public static boolean enabled;

    private static HashMap<String, List<VideoData>> videoLists = new HashMap<>();

    private static String currentKey;

    public static boolean active;

    public static void putVideos(String key, VideoData[] list) {
        // The first write for a key wins, and later calls with the same key are ignored even with
        // different videos; Arrays.asList gives a fixed-size list backed by the caller's array.
        if (videoLists.containsKey(key)) {
            return;
        }
        videoLists.put(key, Arrays.asList(list));
    }

    public static List<VideoData> getVideos(String key) {
        return videoLists.get(key);
    }

    public static String getCurrentKey() {
        return currentKey;
    }

    public static void setCurrentKey(String key) {
        VideoDataStore.currentKey = key;
    }
}
