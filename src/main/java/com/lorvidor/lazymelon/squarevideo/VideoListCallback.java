/*
 * Callback through which a loader delivers each page of VideoData items it has loaded.
 */
package com.lorvidor.lazymelon.squarevideo;

import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.List;

public interface VideoListCallback {

  /**
   * 视频数据请求成功
   * @param dataList
   */
  void onVideoListLoaded(List<VideoData> dataList);
}
