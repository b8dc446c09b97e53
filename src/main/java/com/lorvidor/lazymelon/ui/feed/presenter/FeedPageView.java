/*
 * Declares what a feed page offers its presenter: reporting load state and the loading flag,
 * binding a TopicList, posting tasks, registering bottom-sheet callbacks, and querying, dismissing
 * or releasing the page.
 */
package com.lorvidor.lazymelon.ui.feed.presenter;

import com.lorvidor.lazymelon.ui.feed.topic.TopicList;
import com.lorvidor.lazymelon.uikit.behavior.BottomSheetBehavior;

public interface FeedPageView {

    void onLoadStateChanged(int loadState, boolean isShowRet);

    void bindFeed(TopicList feedRsp);

    void addBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback feedBottomSheetCallback);

    void postTask(Runnable task);

    void setLoading(boolean isLoading);

    boolean isShowing();

    void dismiss();

    void release();
}
