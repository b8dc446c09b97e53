package com.lorvidor.lazymelon.adstrategy;

import android.content.Context;

import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.List;

public class VideoDataFilter {

    public static List<VideoData> filterVideos(Context context, int nextPosition, int numbers,
                                               List<VideoData> videoDataList) {
        return videoDataList;
    }

    public static List<VideoData> filterVideos(Context context, int nextPosition,
                                               List<VideoData> videoDataList) {
        return videoDataList;
    }


}
