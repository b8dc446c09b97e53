/*
 * Declares a paged list presenter that loads videos, and a view that either shows a loaded page
 * with its toast text and count or shows an error for that page.
 */
package com.lorvidor.lazymelon.ui.feed.contract;

import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.List;

public interface ListContract {

  abstract class ListPresenter extends BasePresenter<ListView> {

    public abstract void loadVideos(int page, boolean refresh, String first, boolean isFirstLoad);

  }

  interface ListView {

    void showVideoList(int page, String moreToast, int count, List<VideoData> videoList,
        boolean restoreBottom,
        boolean forceNeedRefreshCoverOrWh);

    void showError(int page, int errorCode, Throwable throwable, boolean noVideo,
        boolean noTopic);
  }

}
