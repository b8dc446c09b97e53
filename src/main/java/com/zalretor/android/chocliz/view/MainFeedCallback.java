package com.zalretor.android.chocliz.view;

import com.lorvidor.lazymelon.libs.feed.FeedVideoHolder;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * The video screen that holds the record button, as the button sees it.
 */
public interface MainFeedCallback {
    int getUniqueId();

    void getShareInfoFromServer(VideoData videoData);

    void showSharePop();

    FeedVideoHolder getCurrentVideoRowItemView();

    void setBgPlay(boolean isPlay);

    int getColumnCount();

    void startPopupRequest();

    void hideMsgView();
}
