/*
 * Defines an ARouter provider contract for hot topics. It covers attaching a FeedPageView
 * presenter, showing, hiding or anchoring topic text, fetching a TopicList as an Observable, and
 * reporting the showing and loading states.
 */
package com.lorvidor.lazymelon.feed.api;

import android.view.View;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lorvidor.lazymelon.ui.feed.presenter.FeedPageView;
import com.lorvidor.lazymelon.ui.feed.topic.TopicList;

import io.reactivex.Observable;

public interface VideoHotTopicService extends IProvider {

    void setPresenter(FeedPageView presenter);

    void runWhenReady(Runnable runnable);

    void showTopic(String text);

    void showTopicAt(String text, View view);

    void setTopicVisible(boolean visible);

    boolean isTopicShowing();

    /**
     * The boolean lets the caller pass whether the fetch goes to the network.
     */
    Observable<TopicList> fetchHotTopics(boolean fromNet);

    void hideTopic();

    void refreshTopics();

    void selectTopic(String topicName);

    boolean isLoading();
}
