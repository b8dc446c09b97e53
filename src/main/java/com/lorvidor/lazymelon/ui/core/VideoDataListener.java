/*
 * Callbacks for receiving video data, and for changes to it paired with a visibility flag.
 */
package com.lorvidor.lazymelon.ui.core;

import com.zalretor.android.lib.core.base.param.feed.VideoData;

public interface VideoDataListener {
    void onVideoData(VideoData videoData);

    void onVideoDataChanged(VideoData videoData, boolean visibility);
}
